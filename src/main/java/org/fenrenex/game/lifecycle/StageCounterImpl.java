/*
 * Holds the per-level play counts as plain int fields behind the StageCounter interface, and can
 * be serialized. Every counter starts at zero, and each setter overwrites its value directly.
 */
package org.fenrenex.game.lifecycle;

import java.io.Serializable;

public class StageCounterImpl implements StageCounter, Serializable {

    /**
     * Fixed serial version, so serialized counters can be read back while the fields keep the same
     * shape.
     */
    private static final long serialVersionUID = 8032155019612096230L;

    private int gameCount;

    private int matchCount;

    private int moveCount;

    private int roundCount;

    private int sessionCount;

    private int turnCount;

    @Override
    public int getMoveCount() {
        return moveCount;
    }

    @Override
    public void setTurnCount(int turnCount) {
        // No range check is made: negative or overflowed values are stored exactly as given.
        this.turnCount = turnCount;
    }

    @Override
    public void setMoveCount(int moveCount) {
        this.moveCount = moveCount;
    }

    @Override
    public int getTurnCount() {
        return turnCount;
    }

    @Override
    public void setRoundCount(int roundCount) {
        this.roundCount = roundCount;
    }

    @Override
    public void setGameCount(int gameCount) {
        this.gameCount = gameCount;
    }

    @Override
    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    @Override
    public int getMatchCount() {
        return matchCount;
    }

    @Override
    public int getRoundCount() {
        return roundCount;
    }

    @Override
    public int getGameCount() {
        return gameCount;
    }

    @Override
    public String toString() {
        // Builds a one-line summary from the outer level to the inner one, e.g.
        // StageCounter[session=0,match=1,game=2,round=3,turn=4,move=5].
        StringBuilder buffer = new StringBuilder();
        buffer.append("StageCounter[");
        buffer.append("session=").append(sessionCount);
        buffer.append(",match=").append(matchCount);
        buffer.append(",game=").append(gameCount);
        buffer.append(",round=").append(roundCount);
        buffer.append(",turn=").append(turnCount);
        buffer.append(",move=").append(moveCount);
        buffer.append("]");
        return buffer.toString();
    }

}
