package org.fenrenex.game;

import org.fenrenex.game.move.MoveTarget;

/**
 * Move target against which moves are checked before they are applied.
 */
public interface MoveSource extends MoveTarget {}
