/*
 * Counter contract with a getter and a setter for each of the match, game, round, turn and move
 * counts; no session count is exposed.
 */
package org.fenrenex.game.lifecycle;

public interface StageCounter  {

    int getMoveCount();

    void setTurnCount(int turnCount);

    void setMoveCount(int moveCount);

    int getTurnCount();

    void setRoundCount(int roundCount);

    void setGameCount(int gameCount);

    void setMatchCount(int matchCount);

    int getMatchCount();

    int getRoundCount();

    int getGameCount();

}
