/*
 * Orders the levels of play from NONE through SESSION, MATCH, GAME, ROUND, TURN and MOVE to DONE.
 * compareTo, min, previous and next all rely on this declaration order, so inserting a constant
 * shifts every neighbour.
 */
package org.fenrenex.game.lifecycle;

public enum Stage {

    NONE, SESSION, MATCH, GAME, ROUND, TURN, MOVE, DONE;

    public static Stage min(Stage a, Stage b) {
        // Ties return the first argument, e.g. min(GAME, GAME) yields a.
        return a.compareTo(b) <= 0 ? a : b;
    }

    public Stage previous() {
        if (this == NONE) {
            throw new IllegalStateException(Stage.NONE
                    + " does not have a predecessor value");
        }
        return Stage.values()[ordinal() - 1];
    }

    public Stage next() {
        if (this == Stage.DONE) {
            throw new IllegalStateException(Stage.DONE
                    + " does not have a successor value");
        }
        return Stage.values()[ordinal() + 1];
    }

}
