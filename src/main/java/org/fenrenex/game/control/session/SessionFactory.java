/*
 * Creates a session provider that wraps a given game session.
 */
package org.fenrenex.game.control.session;

import org.fenrenex.game.control.SessionProvider;

public interface SessionFactory
{
    public SessionProvider createProvider(GameSession gameSession);
}
