package org.fenrenex.android.card;

import scheduling.PausableExecutor;
import org.fenrenex.android.AbstractGameView;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.game.view.SeatListener;

/**
 * A view for a game with hands of cards.
 */
public class CardView<T extends CardTableView> extends AbstractGameView<T> implements
		SeatListener
{
	public CardView(FenreNexActivity activity, PausableExecutor executor,
			T tableView)
	{
		super(activity, executor, tableView);
	}

	public T getPile()
	{
		return getTableView();
	}

	@Override
	public void onSeatChanged(int position)
	{
		// Forwards the seat change to the table view.
		getPile().selectAndAnimate(position);
	}

	/**
	 * Clears the hands of the table view.
	 */
	public void disableCards()
	{
		// Delegates to the table view's clearHands.
		getPile().clearHands();
	}
}
