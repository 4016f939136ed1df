package org.fenrenex.game.controller.server;

/**
 * Server controller that can resume players and collect their ready signals.
 */
public interface SuspendableServerController extends ServerController {

    /**
     * Clears the seat's suspension and resumes its private lifecycle.
     */
    public void resumePlayer(int seat);

    /**
     * Repeated calls for the same seat count only once.
     */
    void markReady(int seat);
    
}
