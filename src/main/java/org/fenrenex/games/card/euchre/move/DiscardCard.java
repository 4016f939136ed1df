/*
 * Move that names a card to discard together with an index and, when executed, passes seat, card
 * and index to a Euchre visitor. Two discards are equal only when both card and index match.
 */
package org.fenrenex.games.card.euchre.move;

import org.fenrenex.card.Card;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.MoveVisitor;

public class DiscardCard implements Move
{
    private static final long serialVersionUID = -7252673727953495117L;

    private Card card;

    private int index;

    public DiscardCard(Card card, int index)
    {
        this.card = card;
        this.index = index;
    }

    @Override
    public MoveResult execute(int seat, MoveVisitor visitor)
    {
        // Throws ClassCastException if the visitor is not an EuchreMoveVisitor.
        return ((EuchreMoveVisitor) visitor).discardCard(seat, card, index);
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
        // Because of this getClass test, a subclass instance never equals a DiscardCard.
        if (getClass() != obj.getClass())
            return false;
        DiscardCard other = (DiscardCard) obj;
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
        // Index is added last, so card hash 10 with index 2 gives 31 * (31 + 10) + 2 = 1273.
        result = prime * result + index;
        return result;
    }

    @Override
    public String toString()
    {
        return "DiscardCard[card=" + card + ",index=" + index + "]";
    }

    /**
     * Leaves card null and index 0.
     */
    public DiscardCard()
    {
    }
}
