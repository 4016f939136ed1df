package org.fenrenex.game;

/**
 * Represents a variant of a game.
 */
public interface GameVariant extends SeatCounted {

    /**
     * Identifies this variant within its game.
     */
    public long getVariantId();

}
