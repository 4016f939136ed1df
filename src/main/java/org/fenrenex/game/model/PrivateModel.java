/*
 * Per-seat part of a game model. It holds a random generator for that seat and lets Lifecycle and
 * MoveListener observers register, each registration returning a Cancelable.
 */
package org.fenrenex.game.model;

import observers.Cancelable;
import org.fenrenex.game.control.MoveListener;
import org.fenrenex.game.lifecycle.Lifecycle;
import org.fenrenex.util.RandomGenerator;

public interface PrivateModel {
    
    void setRandomGenerator(RandomGenerator randomGenerator);

    RandomGenerator getRandomGenerator();

    Lifecycle getLifecycle();
    
    Cancelable registerLifecycle(Lifecycle lifecycle);
    
    MoveListener getMoveListener();
    
    Cancelable registerMoveListener(MoveListener moveListener);

}
