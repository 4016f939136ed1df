package org.fenrenex.game.move;

/**
 * Something a move can be applied to or checked against.
 */
public interface MoveTarget extends MoveVisitor {
}
