/*
 * Callbacks that Euchre moves invoke from execute, one per move kind. Each receives the acting
 * seat and returns the MoveResult that the move reports.
 */
package org.fenrenex.games.card.euchre.move;

import org.fenrenex.card.Card;
import org.fenrenex.card.Suit;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.MoveVisitor;

public interface EuchreMoveVisitor extends MoveVisitor
{
    public MoveResult discardCard(int seat, Card card, int index);

    public MoveResult playCard(int seat, Card card, int index);

    public MoveResult goAlone(int seat, boolean alone);

    public MoveResult selectTrump(int seat, Suit trump);

    public MoveResult acceptTrump(int seat, boolean accept);

}
