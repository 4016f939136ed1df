/*
 * Move naming the suit a seat picks as trump. Execute forwards seat and suit to an Euchre visitor.
 */
package org.fenrenex.games.card.euchre.move;

import org.fenrenex.card.Suit;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.MoveVisitor;

public class SelectTrump implements Move
{
    private static final long serialVersionUID = -7252673727953495117L;

    private Suit trump;

    public SelectTrump(Suit trump)
    {
        super();
        this.trump = trump;
    }

    @Override
    public MoveResult execute(int seat, MoveVisitor visitor)
    {
        // Throws ClassCastException when the visitor is not an EuchreMoveVisitor.
        return ((EuchreMoveVisitor) visitor).selectTrump(seat, trump);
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
        SelectTrump other = (SelectTrump) obj;
        // Compares by reference, so two moves match only when they hold the same Suit instance, or
        // both hold null.
        if (trump != other.trump)
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((trump == null) ? 0 : trump.hashCode());
        return result;
    }

    @Override
    public String toString()
    {
        return "SelectTrump[trump=" + trump + "]";
    }

    /**
     * Leaves trump null, which hashes to 31 and prints as trump=null.
     */
    public SelectTrump()
    {
    }

}
