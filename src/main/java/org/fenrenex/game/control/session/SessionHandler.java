package org.fenrenex.game.control.session;

import observers.Cancelable;
import org.fenrenex.game.move.Move;
import org.fenrenex.util.Disposable;

/**
 * Encapsulates game session
 */
public interface SessionHandler extends Disposable
{
	/**
	 * Submit a player move
	 */
	void submitMove(Move move);

	/**
	 * Event fired when game starts
	 */
	void onStart();

	/**
	 * Event fired when game ends
	 */
	void onEnd();

	/**
	 * Registers a move observer; cancel the returned handle to stop notifications.
	 */
	Cancelable observe(MoveObserver o);
}
