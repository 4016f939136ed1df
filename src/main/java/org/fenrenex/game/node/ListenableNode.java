/*
 * Abstract node that keeps NodeListeners. notifyListeners passes this node and the changed child
 * to them through the ObserverList proxy, and subclasses supply size.
 */
package org.fenrenex.game.node;

import observers.ObserverList;

public abstract class ListenableNode extends Node {

    private final ObserverList<NodeListener> listeners = new ObserverList<>(NodeListener.class);

    public void addListener(NodeListener listener) {
        listeners.add(listener);
    }

    public void notifyListeners(NamedNode child) {
        listeners.getProxy().onNodeChanged(this, child);
    }

    public abstract int size();

}
