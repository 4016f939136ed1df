/*
 * Drives a session automatically: on each lifecycle stage change it asks the current view for its
 * next move and submits it to the session. The view must implement MoveSource, and this continues
 * until dispose cancels the subscription.
 */
package org.fenrenex.game.session;

import observers.Cancelable;
import org.fenrenex.game.control.SessionProvider;
import org.fenrenex.game.control.session.GameSession;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.view.GameView;

public class MoveDriver implements SessionProvider {

	private final GameSession host;

	private final Cancelable subscription;

	public MoveDriver(final GameSession session) {
		this.host = session;
		// Subscribes during construction, so moves can be submitted as soon as the driver exists.
		this.subscription = session.observeLifecycle(new LifecycleListener() {

			@Override
			public void onStageChanged() {
				Move move = ((MoveSource) currentView()).nextMove();

				session.submitMove(move);
			}
		});
	}

	public GameView currentView() {
		return host.getView();
	}

	@Override
	public void dispose() {
		subscription.cancel();
	}

	@Override
	public GameSession getSession() {
		return host;
	}
}
