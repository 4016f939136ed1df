/*
 * Per-player option set exposing the seat the player prefers.
 */
package org.fenrenex.game.option;

public interface PlayerOptions extends Options {
	int getPreferredSeat();
}
