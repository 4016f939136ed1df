package org.fenrenex.game.move;

/**
 * Target of Move.execute; each game's moves cast it to the game's own visitor type.
 */
public interface MoveVisitor {
}
