/*
 * Shows a Euchre deal to the local player at seat 0 and turns the player's answers into calls on
 * the ActionListener. Each show, prompt and executed-move method reads what it needs from the
 * model or its arguments at once. It then queues the table work on the game executor through
 * later, so updates run in call order after earlier animations. Prompts open a HintDialog or a
 * SelectSuitDialog, or arm the hand's drop filter, and their answers go to the listener.
 * setActionListener must therefore have been called before any prompt is answered. Hints come from
 * a new HeuristicPlayer for seat 0 on each request.
 */
package org.fenrenex.android.games.euchre;

import java.util.EnumSet;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.card.CardTableView;
import org.fenrenex.android.card.CardView;
import org.fenrenex.android.card.SelectSuitDialog;
import org.fenrenex.android.games.euchre.prod.R;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.OverlayView;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.android.view.HintDialog;
import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.node.ListenableNode;
import org.fenrenex.game.node.NamedNode;
import org.fenrenex.game.node.NodeListener;
import org.fenrenex.games.card.euchre.ai.HeuristicPlayer;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.AcceptTrump;
import org.fenrenex.games.card.euchre.move.DiscardCard;
import org.fenrenex.games.card.euchre.move.GoAlone;
import org.fenrenex.games.card.euchre.move.PlayCard;
import org.fenrenex.games.card.euchre.move.SelectTrump;
import org.fenrenex.games.card.euchre.ui.EuchreView;
import scheduling.PausableExecutor;

/**
 * The Euchre table of the local player (seat 0). Every change is queued on the game executor, so
 * it waits for the animations before it; the values it shows are taken when it is called.
 */
public class EuchreGame extends CardView<EuchreTableView> implements EuchreView {

	/**
	 * A question with two answers, in white; its size is the index of the answer a robot would
	 * give.
	 */
	private class Prompt extends ListenableNode implements NodeListener {

		/**
		 * Kept in the same order as choiceNames: answers[i] is the move that choice i stands for.
		 */
		private final Move[] answers;

		private final NamedNode[] choices;

		/**
		 * The prompt listens to itself, so a change reported on this node reaches onNodeChanged.
		 */
		Prompt(String question, Move[] answers, int... choiceNames) {
			setName(question);
			this.answers = answers;
			choices = new NamedNode[choiceNames.length];
			for (int i = 0; i < choices.length; i++) {
				choices[i] = new NamedNode(getActivity().getString(choiceNames[i]));
			}
			addListener(this);
		}

		@Override
		public int size() {
			// For example, with answers {order up, pass} and a robot that would pass, size is 1. A
			// hint that matches neither answer gives 0.
			Move hint = suggestMove();
			for (int i = 0; i < answers.length; i++) {
				if (answers[i].equals(hint)) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public void onNodeChanged(ListenableNode parent, NamedNode child) {
			// Only two answers are expected: the first choice means true, and any other choice
			// means false.
			boolean first = child == choices[0];
			// The kind of question is taken from the type of the first answer.
			if (answers[0] instanceof GoAlone) {
				listener.onGoAlone(first);
			} else {
				listener.onAcceptTrump(first);
			}
		}

		void show() {
			HintDialog dialog = new HintDialog(getActivity(), R.drawable.g4a_dialog_background);
			dialog.setHint(this, choices);
			dialog.show();
		}
	}

	private final EuchreModel model;

	private final GamePreferences preferences;

	private ActionListener listener;

	public EuchreGame(FenreNexActivity activity, GamePreferences preferences,
			PausableExecutor executor, EuchreModel model) {
		super(activity, executor, new EuchreTableView(activity, executor));
		this.model = model;
		this.preferences = preferences;
		// A long press on a card of the player tells how cards are played.
		table().getHand(0).setTarget(new Tooltip(R.string.playTooltipTitle, R.string.playTooltip));
	}

	private EuchreTableView table() {
		return getTableView();
	}

	private void later(Runnable task) {
		getExecutor().execute(task);
	}

	/**
	 * The move a robot would make for the local player now.
	 */
	Move suggestMove() {
		// A new player is built on each call, so the hint follows the model as it stands at that
		// moment.
		return new HeuristicPlayer(model, 0).nextMove();
	}

	private String text(int id) {
		return getActivity().getString(id);
	}

	@Override
	public void setActionListener(ActionListener actionListener) {
		this.listener = actionListener;
	}

	@Override
	public void showPlayer(final int seat, final PlayerInfo player) {
		later(new Runnable() {
			@Override
			public void run() {
				// A null player leaves the seat's name as it was.
				if (player != null) {
					table().setHandName(seat, player.getName(), player.isRobot());
				}
			}
		});
	}

	@Override
	public void showHand(Cards cards) {
		// The queued task shows a Cards built from the argument now, not whatever the caller's
		// cards hold later.
		final Cards hand = new Cards(cards);
		later(new Runnable() {
			@Override
			public void run() {
				table().setHandCards(0, hand);
			}
		});
	}

	/**
	 * Shows the other players' hands as that many face-down cards.
	 */
	@Override
	public void showCardCount(final int seat, final int count) {
		later(new Runnable() {
			@Override
			public void run() {
				// A count of 0 shows an empty hand.
				Cards hidden = new Cards();
				for (int i = 0; i < count; i++) {
					hidden.add(Card.UNKNOWN);
				}
				table().setHandCards(seat, hidden);
			}
		});
	}

	@Override
	public void setActiveSeat(final int seat, final boolean showPass) {
		later(new Runnable() {
			@Override
			public void run() {
				// With showPass the seat is selected with an animation; otherwise the selection
				// simply moves.
				if (showPass) {
					table().selectAndAnimate(seat);
				} else {
					table().setSelection(seat);
				}
			}
		});
	}

	@Override
	public void showDealer(final int seat) {
		later(new Runnable() {
			@Override
			public void run() {
				table().showDealer(seat);
			}
		});
	}

	@Override
	public void showTurnedCard(final Card turnedCard) {
		later(new Runnable() {
			@Override
			public void run() {
				table().showTrumpCard(turnedCard);
			}
		});
	}

	@Override
	public void showTrump(final int seat, final Suit trump) {
		later(new Runnable() {
			@Override
			public void run() {
				table().setTrumpSuit(seat, trump, false);
			}
		});
	}

	@Override
	public void showAlone(final int seat) {
		later(new Runnable() {
			@Override
			public void run() {
				table().animateGoAlone(seat, true);
			}
		});
	}

	@Override
	public void showPlayedCard(final int seat, final Card content) {
		later(new Runnable() {
			@Override
			public void run() {
				table().setCard(seat, content);
			}
		});
	}

	/**
	 * Shows the tricks of both teams and the match score.
	 */
	@Override
	public void showTrick() {
		// The counts are read now, although earlier queued animations may not have run yet. Index
		// 0 and 1 are the two teams.
		final int[] tricks = { model.getTrickCount(0), model.getTrickCount(1) };
		final int[] scores = { model.getMatchScore(0), model.getMatchScore(1) };
		later(new Runnable() {
			@Override
			public void run() {
				for (int team = 0; team < 2; team++) {
					table().setTrickCount(team, tricks[team]);
					table().setScore(team, scores[team]);
				}
				table().invalidate();
			}
		});
	}

	/**
	 * After the round delay the trick goes to its winner.
	 */
	@Override
	public void showLeader(final int seat) {
		// Three tasks run in this order: the pause, then gathering the trick to the winner's seat,
		// then the counts queued by showTrick. So the score changes only after the cards are gone.
		later(new Runnable() {
			@Override
			public void run() {
				table().pauseFor(preferences.getRoundDelayMillis());
			}
		});
		later(new Runnable() {
			@Override
			public void run() {
				table().gatherInto(seat);
			}
		});
		showTrick();
	}

	/**
	 * Clears the played cards, the turned card and the trump of the last deal.
	 */
	@Override
	public void clearTable() {
		// The dealer is read now, so the table shows the dealer for the deal that follows this
		// call.
		final int dealer = model.getDealer();
		later(new Runnable() {
			@Override
			public void run() {
				table().resetDeal();
				table().clearTrump();
				table().showDealer(dealer);
			}
		});
	}

	@Override
	public void clearState() {
		later(new Runnable() {
			@Override
			public void run() {
				table().resetDeal();
				table().clearTrump();
				// All four seats lose their played card.
				for (int seat = 0; seat < 4; seat++) {
					table().setCard(seat, null);
				}
			}
		});
	}

	/**
	 * While waiting, the local player's cards cannot be played.
	 */
	@Override
	public void setWaiting(final boolean waiting) {
		later(new Runnable() {
			@Override
			public void run() {
				if (waiting) {
					table().getHand(0).disableCards();
				} else {
					table().getHand(0).enableCards();
				}
			}
		});
	}

	@Override
	public void promptAcceptTrump() {
		// The turned card is read now, so both the question and the moves use the card as it is
		// when the prompt is asked.
		final Card turned = model.getTrumpCard();
		later(new Runnable() {
			@Override
			public void run() {
				new Prompt(getActivity().getString(R.string.orderUpQuestion,
						turned.describe(Card.getTranslator())),
						new Move[] { new AcceptTrump(turned, true), new AcceptTrump(turned, false) },
						R.string.orderUp, R.string.pass).show();
			}
		});
	}

	@Override
	public void promptGoAlone() {
		later(new Runnable() {
			@Override
			public void run() {
				new Prompt(text(R.string.goAloneQuestion),
						new Move[] { new GoAlone(true), new GoAlone(false) },
						R.string.goAlone, R.string.withPartner).show();
			}
		});
	}

	@Override
	public void promptSelectTrump() {
		// The suit is read now and becomes the single disabled suit in the dialog.
		final Suit turned = model.getTrumpCard().getSuit();
		later(new Runnable() {
			@Override
			public void run() {
				SelectSuitDialog dialog = new SelectSuitDialog(getActivity(), text(R.string.nameTrump),
						new SelectSuitDialog.SuitListener() {
							@Override
							public void onSuitSelected(Suit suit) {
								listener.onSelectTrump(suit);
							}
						}) {
					@Override
					protected Suit getHintSuit() {
						// Returns the first suit whose SelectTrump equals the robot's move.
						for (Suit suit : Suit.values()) {
							if (new SelectTrump(suit).equals(suggestMove())) {
								return suit;
							}
						}
						// No suit is hinted when the robot's move is not naming a suit, for
						// example when it passes.
						return null;
					}
				};
				// The suit of the turned-down card cannot be named.
				dialog.setDisabledSuits(EnumSet.of(turned));
				dialog.showPassButton();
				dialog.show();
			}
		});
	}

	/**
	 * The deal is over: after the game delay its result is shown, and once the player closed it the
	 * player is ready for the next one.
	 */
	@Override
	public void promptDiscard() {
		// The pause is queued first, so the end of game comes only after the game delay.
		later(new Runnable() {
			@Override
			public void run() {
				table().pauseFor(preferences.getGameDelayMillis());
			}
		});
		later(new Runnable() {
			@Override
			public void run() {
				((GamePlayActivity) getActivity()).endOfGame(new Runnable() {
					@Override
					public void run() {
						listener.onPass();
					}
				});
			}
		});
	}

	/**
	 * Everybody passed the turned card: it is turned down.
	 */
	@Override
	public void promptPass() {
		later(new Runnable() {
			@Override
			public void run() {
				table().clearTrump();
			}
		});
	}

	/**
	 * The local player drags a card up to play it; a card lifted earlier is played now.
	 */
	@Override
	public void promptPlay() {
		later(new Runnable() {
			@Override
			public void run() {
				armDrop(false);
			}
		});
	}

	/**
	 * The dealer drags the card to discard up.
	 */
	@Override
	public void promptDiscardCard() {
		later(new Runnable() {
			@Override
			public void run() {
				armDrop(true);
			}
		});
	}

	/**
	 * The table asks the filter about each drop with the hand spot of the dragged card, and the
	 * listener decides. An accepted card removes the filter, so one prompt takes one card. A
	 * refused card leaves the filter in place for another try.
	 */
	private void armDrop(final boolean discard) {
		table().setDropFilter(new CardTableView.SpotFilter() {
			@Override
			public boolean accepts(int spotIndex) {
				Card card = table().getHand(0).getCard(spotIndex);
				boolean accepted = discard ? listener.onDiscardCard(card, spotIndex)
						: listener.onPlayCard(card, spotIndex);
				if (accepted) {
					table().setDropFilter(null);
					((GamePlayActivity) getActivity()).getOverlayView().clearOverlay();
				}
				return accepted;
			}
		});
		// Redraws the table so a card already lifted is checked against the new filter.
		table().refresh();
	}

	/**
	 * While the player is to play or discard a card, an arrow points from the card a robot would
	 * take to the player's place on the table.
	 */
	public void showHint(OverlayView overlayView) {
		Move hint = suggestMove();
		// The index is -1 when the robot's move is not playing or discarding a card.
		int index = hint instanceof PlayCard ? ((PlayCard) hint).getIndex()
				: hint instanceof DiscardCard ? ((DiscardCard) hint).getIndex() : -1;
		// No arrow is shown unless it is seat 0's turn.
		if (index >= 0 && model.getCurrentPlayer() == 0) {
			overlayView.setOverlay(new TrumpIndicator(this, index));
		}
	}

	// ------------------------------------------------------------------------
	// Executed moves
	// ------------------------------------------------------------------------

	@Override
	public MoveResult acceptTrump(final int seat, final boolean accept) {
		// The model is read now, and SUCCEEDED is returned at once, before the animation has run.
		final Card turned = model.getTrumpCard();
		final int dealer = model.getDealer();
		later(new Runnable() {
			@Override
			public void run() {
				if (accept) {
					table().animateOrderUp(seat, turned, dealer);
				} else {
					// A refusal only labels the seat's hand with the pass text.
					table().setHandLabel(seat, text(R.string.pass));
				}
			}
		});
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult selectTrump(final int seat, final Suit trump) {
		later(new Runnable() {
			@Override
			public void run() {
				table().animateBid(seat, trump);
			}
		});
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult goAlone(final int seat, final boolean alone) {
		later(new Runnable() {
			@Override
			public void run() {
				table().animateGoAlone(seat, alone);
			}
		});
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult discardCard(final int seat, final Card card, final int index) {
		later(new Runnable() {
			@Override
			public void run() {
				table().animateDiscard(seat, card, index);
			}
		});
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult playCard(final int seat, final Card card, final int index) {
		later(new Runnable() {
			@Override
			public void run() {
				table().placeCard(card, seat, index);
			}
		});
		return MoveResult.SUCCEEDED;
	}
}
