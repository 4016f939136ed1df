package org.fenrenex.game.move;

/**
 * Acts a move out on the user interface; a null result means the move was acted out.
 */
public interface MoveActuator extends MoveVisitor {
}
