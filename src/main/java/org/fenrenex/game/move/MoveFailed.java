/*
 * Result of a move that did not succeed, carrying an optional reason string; isSucceeded is always
 * false. Equality and hash code depend only on the reason, and two null reasons count as equal.
 */
package org.fenrenex.game.move;

import java.io.Serializable;

import annotations.ObservedType;

@ObservedType
public class MoveFailed implements MoveResult, Serializable {

    private static final long serialVersionUID = -5796167562933016808L;

    private String reason;
    
    /**
     * Leaves reason null; toString then prints reason="null".
     */
    public MoveFailed() {
    }

    public MoveFailed(String reason) {
        this.reason = reason;
    }


    public boolean isSucceeded() {
        return false;
    }

    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a plain MoveFailed,
        // even with the same reason.
        if (getClass() != obj.getClass())
            return false;
        MoveFailed other = (MoveFailed) obj;
        if (reason == null) {
            if (other.reason != null)
                return false;
        } else if (!reason.equals(other.reason))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((reason == null) ? 0 : reason.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "MoveFailed[reason=\"" + reason + "\"]";
    }
}
