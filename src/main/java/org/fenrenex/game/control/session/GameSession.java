/*
 * Contract between a game model and the user interface for one seat: it exposes the model, the
 * view and the player index, lets callers observe stage and lifecycle events, submits moves, and
 * takes start, end and model-change calls, the last through ModelListener.
 */
package org.fenrenex.game.control.session;

import observers.Cancelable;
import org.fenrenex.game.lifecycle.GameEventListener;
import org.fenrenex.game.lifecycle.TransitionListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.view.GameView;
import org.fenrenex.game.view.ModelListener;

/**
 * Session is facade for GameModel and UI that controls lifecycle
 */
public interface GameSession extends ModelListener
{
    public GameModel getModel();

    /**
     * Registers a stage transition listener
     */
    public Cancelable observeStages(TransitionListener transitionListener);

    void onStart();

    void dispose();

    public int getPlayerIndex();

    public void onEnd();

    public GameView getView();

    Cancelable observeLifecycle(GameEventListener listener);

    void submitMove(Move move);
}
