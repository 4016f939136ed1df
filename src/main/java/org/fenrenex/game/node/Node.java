package org.fenrenex.game.node;

/**
 * Node of a data structure.
 */
public class Node {
    private String name;

    /**
     * Index of the node, -1 if it has none.
     */
    private int index;

    /**
     * Empty name and index -1.
     */
    public Node() {
        this("");
    }

    /**
     * Nice short readable name for the node
     */
    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Index -1 marks a node that has none.
     */
    public Node(String name) {
        this(name, -1);
    }

    /**
     * Name and index are stored unchecked.
     */
    public Node(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
