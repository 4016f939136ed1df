/*
 * Contract for a game view, whose only operation is disposal.
 */
package org.fenrenex.game.view;

public interface GameView {
	void dispose();
}
