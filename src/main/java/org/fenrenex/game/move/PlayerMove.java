/*
 * Records one move together with the seat that played it and its result. It has no setters, so the
 * three-argument constructor fixes all three values. Equality and hashing use all three fields,
 * with null-safe checks on move and result.
 */
package org.fenrenex.game.move;

import java.io.Serializable;

import annotations.ObservedType;

/**
 * A move that has been played by a particular player.
 */
@ObservedType
public class PlayerMove implements Serializable {

    private static final long serialVersionUID = -5836343679729920228L;

    /**
     * The player who issued the move.
     */
    private int seat;

    /**
     * The move that has been played.
     */
    private Move move;

    /**
     * The result of the move.
     */
    private MoveResult result;

    /**
     * Leaves seat at 0 and move and result null. equals and hashCode handle these nulls.
     */
    public PlayerMove() {
    }

    public PlayerMove(int seat, Move move, MoveResult result) {
        super();
        this.seat = seat;
        this.move = move;
        this.result = result;
    }

    public Move getMove() {
        return move;
    }

    public MoveResult getResult() {
        return result;
    }

    public int getSeat() {
        return seat;
    }

    /**
     * Asks the stored result directly. With a null result, as after the no-arg constructor, this
     * throws NullPointerException.
     */
    public boolean isSucceeded() {
        return result.isSucceeded();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PlayerMove other = (PlayerMove) obj;
        if (move == null) {
            if (other.move != null)
                return false;
        } else if (!move.equals(other.move))
            return false;
        if (result == null) {
            if (other.result != null)
                return false;
        } else if (!result.equals(other.result))
            return false;
        if (seat != other.seat)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((move == null) ? 0 : move.hashCode());
        result = prime * result + ((this.result == null) ? 0 : this.result.hashCode());
        // Example with move and result both null and seat 2: 31*1+0 = 31, then 31*31+0 = 961, then
        // 31*961+2 = 29793.
        result = prime * result + seat;
        return result;
    }

    @Override
    public String toString() {
        return "PlayerMove[seat=" + seat + ",move=" + move + ",result=" + result + "]";
    }

}
