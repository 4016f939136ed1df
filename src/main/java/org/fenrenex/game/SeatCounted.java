package org.fenrenex.game;

/**
 * A counter for the number of seats in a game.
 */
public interface SeatCounted {

    /**
     * The number of seats, one per player.
     */
    int getSeatCount();

}
