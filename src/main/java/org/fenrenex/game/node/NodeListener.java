/*
 * Callback that receives a parent node and the child that changed under it.
 */
package org.fenrenex.game.node;

public interface NodeListener {

    void onNodeChanged(ListenableNode parent, NamedNode child);

}
