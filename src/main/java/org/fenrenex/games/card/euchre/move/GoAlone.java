/*
 * Move carrying a seat's choice whether to play alone, which is forwarded to an Euchre visitor on
 * execute. Equality and hashing depend only on that flag.
 */
package org.fenrenex.games.card.euchre.move;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.MoveVisitor;

public class GoAlone implements Move
{
    private static final long serialVersionUID = 2269661306616256383L;

    private boolean alone;

    public GoAlone(boolean alone)
    {
        super();
        this.alone = alone;
    }

    @Override
    public MoveResult execute(int seat, MoveVisitor visitor)
    {
        // Casting fails with ClassCastException for any visitor that is not an EuchreMoveVisitor.
        return ((EuchreMoveVisitor) visitor).goAlone(seat, alone);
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
        GoAlone other = (GoAlone) obj;
        if (alone != other.alone)
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The Boolean.hashCode values give 31 + 1231 = 1262 for true and 31 + 1237 = 1268 for
        // false.
        result = prime * result + (alone ? 1231 : 1237);
        return result;
    }

    @Override
    public String toString()
    {
        return "GoAlone[alone=" + alone + "]";
    }

    public GoAlone()
    {
    }

}
