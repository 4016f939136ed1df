/*
 * Keeps one seat's random generator and two transient observer lists, one for MoveListener and one
 * for Lifecycle. The getters return each list's proxy rather than any single registered listener.
 * The lists are created empty by the constructor and again after deserialization, so only the
 * generator field is written out and restored.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import observers.Cancelable;
import observers.ObserverList;
import org.fenrenex.game.control.MoveListener;
import org.fenrenex.game.lifecycle.Lifecycle;
import org.fenrenex.util.RandomGenerator;

public class PrivateModelImpl implements PrivateModel, Serializable {

    private static final long serialVersionUID = -1964497870610558251L;

    private transient ObserverList<MoveListener> moveHolder;

    private transient ObserverList<Lifecycle> lifecycleHolder;

    private RandomGenerator randomGenerator;

    public PrivateModelImpl() {
        initHolders();
    }

    private void initHolders() {
        moveHolder = new ObserverList<>(MoveListener.class);
        lifecycleHolder = new ObserverList<>(Lifecycle.class);
    }

    /**
     * Restores properties.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // No constructor runs on deserialization, so without initHolders both transient lists
        // would stay null. Listeners from before saving are not restored.
        in.defaultReadObject();
        initHolders();
    }

    @Override
    public void setRandomGenerator(RandomGenerator randomGenerator) {
        this.randomGenerator = randomGenerator;
    }

    @Override
    public RandomGenerator getRandomGenerator() {
        return randomGenerator;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleHolder.getProxy();
    }

    @Override
    public Cancelable registerLifecycle(Lifecycle lifecycle) {
        return lifecycleHolder.register(lifecycle);
    }

    @Override
    public MoveListener getMoveListener() {
        return moveHolder.getProxy();
    }

    @Override
    public Cancelable registerMoveListener(MoveListener moveListener) {
        return moveHolder.register(moveListener);
    }

    @Override
    public String toString() {
        // Shows only the generator; the observer lists are left out, since they are not part of
        // the saved state.
        return "PrivateModelImpl[randomGenerator=" + randomGenerator + "]";
    }
}
