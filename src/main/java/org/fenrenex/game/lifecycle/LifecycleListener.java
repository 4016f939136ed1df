/*
 * Adapter from game events to hooks. Each GameEventListener callback calls onLifecycleEvent last,
 * after any specific hooks. onSessionEnd leads to onContinue, onMatchEnd to onReset, onMove to
 * onMoveExecuted, and onRoundEnd to onStageChanged and then onAwaitMove. The start events and
 * onTurnEnd call only onLifecycleEvent. All hooks are empty, so a subclass overrides only the ones
 * it needs.
 */
package org.fenrenex.game.lifecycle;

import org.fenrenex.game.move.PlayerMove;

/**
 * Turns a seat's game events into the hooks its users override; every event also calls
 * onLifecycleEvent.
 */
public abstract class LifecycleListener implements GameEventListener {

    /** Called for every event. */
    public void onLifecycleEvent() {
    }

    /** The seat may move now. */
    public void onStageChanged() {
    }

    /** The seat may move now. */
    public void onAwaitMove() {
    }

    /** The game was activated. */
    public void onReset() {
    }

    /** The next game waits until the seat is ready: the session's onStart. */
    public void onContinue() {
    }

    /** The seat's own move was executed or refused. */
    public void onMoveExecuted(PlayerMove move) {
    }

    @Override
    public void onSessionStart() {
        onLifecycleEvent();
    }

    @Override
    public void onSessionEnd() {
        onContinue();
        onLifecycleEvent();
    }

    @Override
    public void onMatchStart() {
        onLifecycleEvent();
    }

    @Override
    public void onMatchEnd() {
        onReset();
        onLifecycleEvent();
    }

    @Override
    public void onMove(PlayerMove move) {
        onMoveExecuted(move);
        onLifecycleEvent();
    }

    @Override
    public void onRoundStart() {
        onLifecycleEvent();
    }

    @Override
    public void onRoundEnd() {
        // Both hooks fire on every round end, onStageChanged first.
        onStageChanged();
        onAwaitMove();
        onLifecycleEvent();
    }

    @Override
    public void onTurnStart() {
        onLifecycleEvent();
    }

    @Override
    public void onTurnEnd() {
        onLifecycleEvent();
    }
}
