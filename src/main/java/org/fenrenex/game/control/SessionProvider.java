/*
 * Disposable holder that hands out a game session when asked.
 */
package org.fenrenex.game.control;

import org.fenrenex.game.control.session.GameSession;
import org.fenrenex.util.Disposable;

public interface SessionProvider extends Disposable
{
    public GameSession getSession();
}
