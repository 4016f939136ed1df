/*
 * Acts out the local player's moves on the table of a running scenario. Each visitor method maps a
 * move to click or to drag. click looks for the answer's button, or a tagged view, in the dialog
 * on top, on the UI thread. drag reads the card's position on the UI thread, then presses, drags
 * and releases through the runner. Both give null when the move was acted out and a MoveFailed
 * when nothing fits. The result and from fields carry the outcome from the UI-thread runnable back
 * to the caller, which reads them after runSync returns.
 */
package org.fenrenex.android.games.euchre;

import android.graphics.Point;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.fenrenex.android.card.CardSprite;
import org.fenrenex.android.games.euchre.prod.R;
import org.fenrenex.android.test.ScenarioRunner;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.card.Card;
import org.fenrenex.card.Suit;
import org.fenrenex.game.move.MoveActuator;
import org.fenrenex.game.move.MoveFailed;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.euchre.move.EuchreMoveVisitor;

/**
 * Acts the moves of the local player out on the table of a running scenario, as the player does:
 * the answer of the prompt on screen is clicked, a card is dragged up out of the hand. A move with
 * nothing on screen to act on fails, and the scenario hands it to the seat instead.
 */
public class EuchreActuator implements MoveActuator, EuchreMoveVisitor {

	/**
	 * Supplies the current dialog, the game view, the activity and the touch events.
	 */
	private final ScenarioRunner runner;

	/** What the last action on the UI thread came to; null once acted out. */
	private MoveResult result;

	/**
	 * The centre of the card to drag, read on the UI thread; null when that card is not selected
	 * or does not exist.
	 */
	private Point from;

	public EuchreActuator(ScenarioRunner runner) {
		this.runner = runner;
	}

	/**
	 * Clicks the shown button of the dialog on top with the text, or else the view with the tag.
	 */
	private MoveResult click(final String text, final Object tag) {
		runner.runSync(new Runnable() {
			@Override
			public void run() {
				GameDialog dialog = runner.getDialog();
				ArrayList<View> views = new ArrayList<View>();
				if (dialog != null) {
					View root = dialog.getWindow().getDecorView();
					// Every view showing the text is collected first, so a match on the text is
					// tried before the tagged view that is appended after it.
					root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
					views.add(root.findViewWithTag(tag));
				}
				// The move is assumed to fail until a view is clicked.
				result = new MoveFailed("nothing to click for " + (text != null ? text : tag));
				for (View view : views) {
					// Once a click sets result to null, the remaining views are skipped, so at
					// most one view is clicked. A match on the text must be a Button, which keeps
					// a label with the same words from being clicked. A tagged view may be of any
					// kind.
					if (result != null && view != null && view.isShown()
							&& (tag != null || view instanceof Button)) {
						view.performClick();
						result = null;
					}
				}
			}
		});
		return result;
	}

	/**
	 * Drags the card at the index half a card up out of the player's hand, once the hand takes it.
	 */
	private MoveResult drag(final int index) {
		// The game view must be an EuchreGame; any other view makes this cast throw.
		final EuchreTableView table = ((EuchreGame) runner.getGameView()).getTableView();
		runner.runSync(new Runnable() {
			@Override
			public void run() {
				// Hand 0 is the local player's. A card counts only while it is selected, which is
				// taken as the hand being ready to take it.
				CardSprite sprite = table.getHand(0).getSprite(index);
				from = sprite != null && sprite.isSelected() ? sprite.getCenter() : null;
			}
		});
		if (from == null) {
			return new MoveFailed("card " + index + " cannot be dragged");
		}
		// The target is half a card height above the start, because screen y grows downward. For
		// example, a centre at (200, 900) with cards 120 high gives (200, 840).
		Point to = new Point(from.x, from.y - table.getDeckImages().getCardHeight() / 2);
		runner.pressDown(table, from);
		runner.dragTo(table, to);
		runner.releaseUp(table, to);
		return null;
	}

	private String text(int id) {
		return runner.getActivity().getString(id);
	}

	@Override
	public MoveResult discardCard(int seat, Card card, int index) {
		return drag(index);
	}

	@Override
	public MoveResult playCard(int seat, Card card, int index) {
		return drag(index);
	}

	@Override
	public MoveResult goAlone(int seat, boolean alone) {
		// With no tag, only a shown Button labelled with the answer's text can be clicked.
		return click(text(alone ? R.string.goAlone : R.string.withPartner), null);
	}

	/**
	 * Names the suit, or passes, in the suit dialog; its suit buttons carry their suit as tag.
	 */
	@Override
	public MoveResult selectTrump(int seat, Suit trump) {
		// Passing looks for the pass button by its text. Naming a suit passes no text and uses the
		// suit itself as the tag.
		return click(trump == null ? text(R.string.pass) : null, trump);
	}

	@Override
	public MoveResult acceptTrump(int seat, boolean accept) {
		return click(text(accept ? R.string.orderUp : R.string.pass), null);
	}
}
