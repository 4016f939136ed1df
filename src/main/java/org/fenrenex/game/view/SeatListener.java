/*
 * Callback receiving the number of the seat that changed.
 */
package org.fenrenex.game.view;

public interface SeatListener {
	void onSeatChanged(int seat);
}
