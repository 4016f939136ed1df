/*
 * Callback contract notified when a game starts and when it ends.
 */
package org.fenrenex.game.lifecycle;

public interface ProgressListener {

    void onGameStart();

    void onGameEnd();

}
