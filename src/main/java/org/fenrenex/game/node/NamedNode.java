package org.fenrenex.game.node;

/**
 * A node with a name.
 */
public class NamedNode extends Node {
    /**
     * Name only; the index is -1 via Node(String), so a named node has no index.
     */
    public NamedNode(String name) {
        super(name);

    }

}
