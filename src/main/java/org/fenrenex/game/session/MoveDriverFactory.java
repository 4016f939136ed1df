/*
 * Session factory that gives each session its own MoveDriver, which starts listening to that
 * session's lifecycle as soon as it is created.
 */
package org.fenrenex.game.session;

import org.fenrenex.game.control.SessionProvider;
import org.fenrenex.game.control.session.GameSession;
import org.fenrenex.game.control.session.SessionFactory;

public class MoveDriverFactory implements SessionFactory {

	public MoveDriverFactory() {
	}

	@Override
	public SessionProvider createProvider(final GameSession session) {
		return new MoveDriver(session);
	}
}
