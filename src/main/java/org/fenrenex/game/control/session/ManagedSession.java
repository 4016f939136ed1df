/*
 * Session that adds move control to DefaultGameSession. It hands start, end and move submission to
 * a seat view, and it forwards stage enter and leave events from a transition source to the
 * inherited lifecycle observers.
 */
package org.fenrenex.game.control.session;

import observers.CancelGroup;
import org.fenrenex.game.lifecycle.GameEventListener;
import org.fenrenex.game.match.SeatView;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.view.GameView;

public class ManagedSession extends DefaultGameSession
{
    private final SeatView moveHandler;

    /**
     * Java sets this field after the superclass constructor returns but before this constructor's
     * body runs, so it exists when the stage listener is added below.
     */
    private final CancelGroup transitionSubscriptions = new CancelGroup();

    public ManagedSession(GameModel model,
                          int playerIndex,
                          GameView view,
                          TransitionSource transitionSource,
                          SeatView moveHandler)
    {
        super(model, playerIndex, view);
        this.moveHandler = moveHandler;
        // This is the same proxy the superclass uses, so stage events reach listeners registered
        // through observeLifecycle.
        final GameEventListener listener = currentLifecycleListener();
        transitionSubscriptions.add(transitionSource.observe(new StageListener()
        {
            @Override
            public void onEnter()
            {
                listener.onSessionStart();
            }

            @Override
            public void onLeave()
            {
                listener.onRoundEnd();
            }
        }));
    }

    @Override
    public void onStart()
    {
        moveHandler.onStart();
    }

    @Override
    public void dispose()
    {
        // Both groups are cancelled: the superclass's model registrations and the
        // transition-source registration made here.
        super.dispose();
        transitionSubscriptions.cancelAll();
    }

    @Override
    public void onEnd()
    {
        moveHandler.onEnd();
    }

    @Override
    public void submitMove(Move move)
    {
        moveHandler.submitMove(move);
    }
}
