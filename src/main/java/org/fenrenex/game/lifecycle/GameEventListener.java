/*
 * Callback contract for session, match, round and turn start and end events, plus one callback per
 * move that carries the PlayerMove.
 */
package org.fenrenex.game.lifecycle;

import org.fenrenex.game.move.PlayerMove;

public interface GameEventListener  {

    void onSessionStart();

    void onSessionEnd();

    void onMatchStart();

    void onMatchEnd();

    void onMove(PlayerMove move);

    void onRoundStart();

    void onRoundEnd();

    void onTurnStart();

    void onTurnEnd();

}
