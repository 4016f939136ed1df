package org.fenrenex.game.control.session;

/**
 * Listener for observing certain stage
 */
public interface StageListener
{
    /**
     * onEnter when the watched stage is entered, onLeave when left.
     */
    void onEnter();

    void onLeave();
}
