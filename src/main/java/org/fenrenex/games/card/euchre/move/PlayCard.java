/*
 * Move that plays a card, identified by the card and an index, and on execute passes seat, card
 * and index to an Euchre visitor. It matches DiscardCard field for field but calls playCard
 * instead.
 */
package org.fenrenex.games.card.euchre.move;

import org.fenrenex.card.Card;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.MoveVisitor;

public class PlayCard implements Move
{
    private static final long serialVersionUID = -7252673727953495117L;

    private Card card;

    private int index;

    public PlayCard(Card card, int index)
    {
        this.card = card;
        this.index = index;
    }

    @Override
    public MoveResult execute(int seat, MoveVisitor visitor)
    {
        // Non-Euchre visitors cause ClassCastException here.
        return ((EuchreMoveVisitor) visitor).playCard(seat, card, index);
    }

    public int getIndex()
    {
        return index;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact class, so a PlayCard never equals a DiscardCard holding the same card
        // and index.
        if (getClass() != obj.getClass())
            return false;
        PlayCard other = (PlayCard) obj;
        if (card == null)
        {
            if (other.card != null)
                return false;
        }
        else if (!card.equals(other.card))
            return false;
        if (index != other.index)
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((card == null) ? 0 : card.hashCode());
        // A null card contributes 0, so a null card with index 3 hashes to 31 * 31 + 3 = 964.
        result = prime * result + index;
        return result;
    }

    @Override
    public String toString()
    {
        return "PlayCard[card=" + card + ",index=" + index + "]";
    }

    public PlayCard()
    {
    }
}
