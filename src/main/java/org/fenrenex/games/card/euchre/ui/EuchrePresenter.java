/*
 * The presenter subscribes to the session's lifecycle and stage events and keeps both
 * subscriptions in one CancelGroup. A reset redraws everything through refreshView, and an
 * await-move event shows the prompt for the current phase. A move start marks the active seat, and
 * a move end replays the model's last move onto the view. The view's actions are checked against
 * EuchreRuleChecker and only then submitted to the session, and dispose releases the listeners,
 * view and session.
 */
package org.fenrenex.games.card.euchre.ui;

import org.fenrenex.card.Card;
import org.fenrenex.card.Suit;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.control.SessionProvider;
import org.fenrenex.game.control.session.GameSession;
import org.fenrenex.game.control.session.PlayerTableSync;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.games.card.euchre.EuchrePhase;
import org.fenrenex.games.card.euchre.EuchreRuleChecker;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.AcceptTrump;
import org.fenrenex.games.card.euchre.move.DiscardCard;
import org.fenrenex.games.card.euchre.move.GoAlone;
import org.fenrenex.games.card.euchre.move.PlayCard;
import org.fenrenex.games.card.euchre.move.SelectTrump;
import observers.CancelGroup;

/**
 * Drives a EuchreView from one game session: restores state on creation, checks the local player's
 * actions with EuchreRuleChecker before submitting them, and replays executed moves onto the view.
 */
public class EuchrePresenter extends StageAdapter implements SessionProvider {

	/**
	 * Keeps every subscription so that dispose can cancel them all with one call.
	 */
	private final CancelGroup listeners = new CancelGroup();
	private final GameSession context;
	private final PlayerTableSync seatListener;
	private final EuchreRuleChecker rules;
	/**
	 * This starts as null, so the first onMoveStarted always treats its phase as new.
	 */
	private EuchrePhase lastPhase;

	public EuchrePresenter(GameSession context) {
		this.context = context;
		// Seat changes from the table are forwarded to the view; this listener is disposed
		// separately in dispose.
		this.seatListener = new PlayerTableSync(context) {
			@Override
			public void onPlayerChanged(int seat, PlayerInfo player) {
				getView().showPlayer(seat, player);
			}
		};

		final EuchreModel model = (EuchreModel) context.getModel();
		final int mySeat = context.getPlayerIndex();
		this.rules = new EuchreRuleChecker(model);

		registerGameListener(context);
		bindPlayerActions(context);
		registerListeners(context);
		restoreState(model, mySeat);
	}

	private void restoreState(EuchreModel model, int mySeat) {
		EuchreView view = getView();
		// At Stage.NONE nothing is drawn, including trump and alone markers. At Stage.GAME the
		// table is cleared and the view waits. Any other stage gets a full redraw through
		// onGameStarted plus what the current phase needs.
		if (model.getStage() == Stage.NONE) {
			return;
		} else if (model.getStage() == Stage.GAME) {
			view.clearTable();
			view.showTrick();
			view.setWaiting(true);
		} else {
			onGameStarted();
			if (model.getPhase() == EuchrePhase.PLAY) {
				view.showTrick();
			} else if (model.getPhase() == EuchrePhase.ACCEPT_TRUMP) {
				view.showTurnedCard(model.getTrumpCard());
			}
		}
		Suit trump = model.getTrump();
		int leaderSeat = model.getLeader();
		// Trump is shown only after it is chosen and a leader seat is known; a negative leader
		// means there is none yet.
		if (trump != null && leaderSeat >= 0) {
			view.showTrump(leaderSeat, trump);
		}

		// Teams 0 and 1 are each checked for a player going alone.
		for (int team = 0; team < 2; team++) {
			if (model.isAlone(team)) {
				view.showAlone(model.getAlone(team));
			}
		}
	}

	private void registerListeners(GameSession context) {
		listeners.add(context.observeStages(this));
	}

	/**
	 * Each checked callback runs the rule for the local seat first and submits a move only if the
	 * result succeeded. Its boolean tells the view whether the action was taken. onPass and
	 * onRefresh skip the rules and call onStart and onEnd on the session.
	 */
	private void bindPlayerActions(final GameSession context) {
		final EuchreRuleChecker rules = getRules();
		final int mySeat = context.getPlayerIndex();
		EuchreView.ActionListener listener = new EuchreView.ActionListener() {

			@Override
			public boolean onGoAlone(boolean alone) {
				MoveResult result = rules.goAlone(mySeat, alone);
				if (result.isSucceeded()) {
					context.submitMove(new GoAlone(alone));
					return true;
				} else {
					return false;
				}
			}

			@Override
			public boolean onAcceptTrump(boolean accept) {
				MoveResult result = rules.acceptTrump(mySeat, accept);
				if (result.isSucceeded()) {
					// The turned card is read from the model at the moment of the call, not when
					// the listener was built.
					context.submitMove(new AcceptTrump(getModel().getTrumpCard(), accept));
					return true;
				} else {
					return false;
				}
			}

			@Override
			public boolean onPlayCard(Card card, int index) {
				MoveResult moveResult = rules.playCard(mySeat, card, index);
				if (moveResult.isSucceeded()) {
					context.submitMove(new PlayCard(card, index));
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onPass() {
				context.onStart();
			}

			@Override
			public boolean onDiscardCard(Card c, int index) {
				MoveResult result = rules.discardCard(mySeat, c, index);
				if (result.isSucceeded()) {
					context.submitMove(new DiscardCard(c, index));
					return true;
				} else {
					return false;
				}
			}

			@Override
			public boolean onSelectTrump(Suit suit) {
				MoveResult moveResult = rules.selectTrump(mySeat, suit);
				if (moveResult.isSucceeded()) {
					context.submitMove(new SelectTrump(suit));
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onRefresh() {
				context.onEnd();
			}

		};
		getView().setActionListener(listener);
	}

	/**
	 * The view is cleared first so restoreState draws onto an empty screen.
	 */
	void refreshView() {
		getView().clearState();
		restoreState(getModel(), context.getPlayerIndex());
	}

	@Override
	protected void onGameEnded() {
		getView().setWaiting(false);
	}

	@Override
	protected void onGameStarted() {
		EuchreModel model = getModel();
		EuchreView view = getView();

		int trickStarter = model.getTrickStarter();
		
		// A negative trick starter is drawn as if seat 0 had started.
		if (trickStarter < 0 ) {
			trickStarter = 0;
		}
		
		// Played cards are drawn in play order from the starter. For example, starter 2 gives
		// seats 2, 3, 0, 1.
		for (int i = 0; i < 4; i++) {
			int seat = (trickStarter + i) % 4;
			view.showPlayedCard(seat, model.getTableCards().getAt(seat));
		}

		// Card counts are shown for seats 1 to 3 only.
		for (int seat = 1; seat < 4; seat++) {
			view.showCardCount(seat, model.getCardCount(seat));
		}

		view.showHand(model.getPlayerCards(context.getPlayerIndex()));
		view.setActiveSeat(model.getCurrentPlayer(), false);
		view.showDealer(model.getDealer());
		view.showTrick();
		view.clearTable();
		view.disableCards();
	}

	@Override
	protected void onMoveEnded() {
		// Replays the move the model recorded last, once it has finished.
		applyMove(getModel().getLastMove());
	}

	void showPhase() {
		EuchreView view = getView();
		EuchreModel model = getModel();
		// Phases missing from this switch give no prompt.
		switch (model.getPhase()) {
		case ACCEPT_TRUMP: {
			view.promptAcceptTrump();
			break;
		}
		case SELECT_TRUMP:
			view.promptSelectTrump();
			break;
		case GO_ALONE:
			view.promptGoAlone();
			break;
		case DISCARD:
			view.promptDiscardCard();
			break;
		case PLAY:
			view.promptPlay();
			break;
		}
	}

	@Override
	protected void onMoveStarted() {
		EuchreView view = getView();
		EuchreModel model = getModel();
		EuchrePhase phase = model.getPhase();
		// The turned card and the pass prompt are shown only when the phase changes, so later
		// moves in the same phase don't redraw them. The active seat is updated on every move.
		if (phase != lastPhase) {
			switch (phase) {
			case ACCEPT_TRUMP:
				view.showTurnedCard(model.getTrumpCard());
				break;
			case SELECT_TRUMP:
				view.promptPass();
				break;
			}
			lastPhase = phase;
		}
		getView().setActiveSeat(model.getCurrentPlayer(), true);
	}

	@Override
	protected void onRoundEnded() {
		int winnerSeat = getModel().getTrickWinner();
		// The leader is shown only when the round has a trick winner.
		if (winnerSeat >= 0) {
			getView().showLeader(winnerSeat);
		}
	}

	@Override
	public void dispose() {
		// Subscriptions are cancelled before the view and session are disposed, so no event
		// reaches a disposed view.
		listeners.cancelAll();
		seatListener.dispose();
		getView().dispose();
		context.dispose();
	}

	@Override
	public GameSession getSession() {
		return context;
	}

	void applyMove(PlayerMove move) {
		// The move draws itself, with the view passed in as its visitor along with the seat that
		// made it.
		move.getMove().execute(move.getSeat(), getView());
	}

	EuchreModel getModel() {
		return (EuchreModel) context.getModel();
	}

	EuchreRuleChecker getRules() {
		return rules;
	}

	public EuchreView getView() {
		return (EuchreView) context.getView();
	}

	/**
	 * A failed move is only reported on standard error and does not change the view.
	 */
	void registerGameListener(final GameSession context) {
		listeners.add(context.observeLifecycle(new LifecycleListener() {

			@Override
			public void onReset() {
				refreshView();
			}

			@Override
			public void onContinue() {
				// After a played deal the view lets the player see its end first; after a deal
				// that was thrown in the player is ready at once.
				if (getModel().getTrickWinner() >= 0) {
					getView().promptDiscard();
				} else {
					context.onStart();
				}
			}

			@Override
			public void onAwaitMove() {
				showPhase();
			}

			@Override
			public void onMoveExecuted(PlayerMove move) {
				if (!move.isSucceeded()) {
					System.err.println("Warning, move failed: " + move);
				}
			}

		}));
	}

}
