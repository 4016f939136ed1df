/*
 * Lists what the presenter needs from a Euchre screen: drawing seats, cards, trump, dealer and
 * prompts. As a move visitor it also lets executed moves draw themselves. ActionListener carries
 * the local player's choices back to the presenter.
 */
package org.fenrenex.games.card.euchre.ui;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.view.GameView;
import org.fenrenex.game.view.SeatListener;
import org.fenrenex.games.card.euchre.move.EuchreMoveVisitor;

public interface EuchreView extends GameView, SeatListener, EuchreMoveVisitor {

	/**
	 * A false result from a boolean callback means the rules rejected the action and nothing was
	 * submitted. onPass and onRefresh always go straight through.
	 */
	interface ActionListener {
		boolean onGoAlone(boolean alone);

		boolean onAcceptTrump(boolean accept);

		boolean onPlayCard(Card card, int index);

		void onPass();

		boolean onDiscardCard(Card c, int index);

		boolean onSelectTrump(Suit suit);

		void onRefresh();
	}

	public abstract void showTurnedCard(Card turnedCard);

	public abstract void showHand(Cards cards);

	/**
	 * The presenter passes false when it redraws after a start and true at each move start.
	 */
	public abstract void setActiveSeat(int seat, boolean showPass);

	public abstract void showDealer(int seat);

	public abstract void promptGoAlone();

	public abstract void clearTable();

	public abstract void clearState();

	public abstract void promptPlay();

	public abstract void showAlone(int seat);

	/**
	 * The presenter sets this once, from its constructor.
	 */
	public abstract void setActionListener(ActionListener actionListener);

	public abstract void promptAcceptTrump();

	public abstract void showTrick();

	public abstract void showCardCount(int seat, int count);

	public abstract void promptSelectTrump();

	/**
	 * Used when a played deal continues, so the player can see the end of the deal first.
	 */
	public abstract void promptDiscard();

	public abstract void disableCards();

	public abstract void showTrump(int seat, Suit trump);

	public abstract void promptPass();

	public abstract void showPlayer(int seat, PlayerInfo player);

	public abstract void showLeader(int seat);

	public abstract void showPlayedCard(int seat, Card content);

	public abstract void setWaiting(boolean waiting);

	/**
	 * Prompted during the DISCARD phase. It differs from promptDiscard, which the presenter shows
	 * after a played deal.
	 */
	void promptDiscardCard();

}
