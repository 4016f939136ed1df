/*
 * Move that records a seat's answer to an offered trump card and, when executed, hands that answer
 * to a Euchre visitor. Equality, hashing and text all use both the card and the accept flag.
 */
package org.fenrenex.games.card.euchre.move;

import org.fenrenex.card.Card;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.MoveVisitor;

public class AcceptTrump implements Move
{
    private static final long serialVersionUID = 8619904566839158577L;

    private Card trumpCard;

    private boolean accept;

    public AcceptTrump(Card trumpCard, boolean accept)
    {
        super();
        this.trumpCard = trumpCard;
        this.accept = accept;
    }

    @Override
    public MoveResult execute(int seat, MoveVisitor visitor)
    {
        // Throws ClassCastException unless the visitor is an EuchreMoveVisitor. Only seat and
        // accept reach the visitor, while trumpCard is used by equality, hashing and toString.
        return ((EuchreMoveVisitor) visitor).acceptTrump(seat, accept);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AcceptTrump other = (AcceptTrump) obj;
        if (accept != other.accept)
            return false;
        if (trumpCard == null)
        {
            if (other.trumpCard != null)
                return false;
        }
        else if (!trumpCard.equals(other.trumpCard))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the Boolean.hashCode values, so accept=true with a null card gives 31
        // * (31 + 1231) = 39122.
        result = prime * result + (accept ? 1231 : 1237);
        result = prime * result + ((trumpCard == null) ? 0 : trumpCard.hashCode());
        return result;
    }

    @Override
    public String toString()
    {
        return "AcceptTrump[accept=" + accept + ", trump=" + trumpCard + "]";
    }

    public AcceptTrump()
    {
    }

}
