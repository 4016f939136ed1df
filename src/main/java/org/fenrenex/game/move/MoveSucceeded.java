/*
 * Result for a successful move. It has no state, so any two MoveSucceeded instances are equal and
 * share hash code 1, consistent with equals.
 */
package org.fenrenex.game.move;

import java.io.Serializable;

import annotations.ObservedType;

/**
 * A move has been successfully executed.
 */
@ObservedType
public class MoveSucceeded implements MoveResult, Serializable {

    private static final long serialVersionUID = 6946166003575027081L;

    public boolean isSucceeded() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class test: an instance of a subclass is never equal to a plain MoveSucceeded.
        if (MoveSucceeded.class != obj.getClass())
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public String toString() {
        return "MoveSucceeded[]";
    }
}
