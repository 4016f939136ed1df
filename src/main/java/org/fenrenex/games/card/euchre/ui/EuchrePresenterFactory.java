/*
 * Gives the session framework a new EuchrePresenter for each game session; the presenter then does
 * all the wiring between that session's model and view.
 */
package org.fenrenex.games.card.euchre.ui;

import org.fenrenex.game.control.SessionProvider;
import org.fenrenex.game.control.session.GameSession;
import org.fenrenex.game.control.session.SessionFactory;

public class EuchrePresenterFactory implements SessionFactory {

	@Override
	public SessionProvider createProvider(GameSession context) {
		return new EuchrePresenter(context);
	}

}
