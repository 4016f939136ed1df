/*
 * Contract for a node tree with a listenable root and lookup of named nodes by integer id.
 */
package org.fenrenex.game.node;

public interface GameTree {

    ListenableNode getRoot();

    NamedNode getNode(int id);

}
