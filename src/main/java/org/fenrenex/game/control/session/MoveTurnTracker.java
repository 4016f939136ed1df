/*
 * Tracks whether a seat view's seat may move now and tells stage listeners when that changes. The
 * state needs five conditions: no move in progress, not paused, an active public model, the MOVE
 * stage and an active seat. refresh sets active only when all five hold, and deactivate clears it.
 * Model activation, MOVE stage transitions, move observer events and private-model lifecycle
 * callbacks drive these two methods. Listeners hear only changes: refresh fires onLeave when
 * active turns true and deactivate fires onEnter when it turns false, so repeated calls emit
 * nothing.
 */
package org.fenrenex.game.control.session;

import observers.CancelGroup;
import observers.Cancelable;
import observers.ObserverList;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.Lifecycle;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageTransition;
import org.fenrenex.game.lifecycle.Transition;
import org.fenrenex.game.lifecycle.TransitionListener;
import org.fenrenex.game.match.SeatView;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.MoveResult;

/**
 * Listener tracking current move and observing.
 */
public class MoveTurnTracker implements TransitionSource
{
    private final SeatView seatView;

    private final ObserverList<StageListener> listeners;

    /**
     * True only between a successful refresh and the next deactivate, which keeps both methods
     * from sending duplicate notifications.
     */
    private boolean active;

    private final CancelGroup subscriptions;

    /**
     * Set by the move observer; changing it does not re-evaluate active by itself.
     */
    private boolean moveInProgress;

    /**
     * Driven through setPaused by the private model's lifecycle callbacks.
     */
    private boolean paused;

    public MoveTurnTracker(SeatView singlePlayerView)
    {
        this.seatView = singlePlayerView;
        this.listeners = new ObserverList<StageListener>(StageListener.class);
        GameModel<?, ?, ?> gameModel = singlePlayerView.getModel();
        PublicModel publicModel = gameModel.getPublicModel();
        PrivateModel privateModel = gameModel.getPrivateModel(singlePlayerView
                .getPlayerIndex());

        subscriptions = new CancelGroup();

        subscriptions.add(publicModel.registerMoveListener(createActivatable()));
        subscriptions.add(publicModel.registerStageListener(
                createTransitionListener()));
        subscriptions.add(singlePlayerView.observe(createMoveObserver()));
        subscriptions.add(privateModel.registerLifecycle(createLifecycle()));
        
        // Works out the initial state once all subscriptions exist; no listeners are registered
        // yet, so an observer added later sees only later changes.
        refresh();
    }

    private Activatable createActivatable()
    {
        return new Activatable()
        {

            @Override
            public void deactivate()
            {
                MoveTurnTracker.this.deactivate();
            }

            @Override
            public void activate()
            {
                MoveTurnTracker.this.refresh();
            }
        };
    }

    private TransitionListener createTransitionListener()
    {
        return new TransitionListener()
        {

            @Override
            public void onStageTransition(StageTransition transition)
            {
                // Transitions of other stages are ignored; for MOVE, START re-checks the
                // conditions and any other transition deactivates.
                if (transition.getStage() == Stage.MOVE)
                {
                    if (transition.getTransition() == Transition.START)
                    {
                        MoveTurnTracker.this.refresh();
                    }
                    else
                    {
                        MoveTurnTracker.this.deactivate();
                    }
                }
            }
        };
    }

    private MoveObserver createMoveObserver()
    {
        return new MoveObserver()
        {
            @Override
            public void onMoveEnd()
            {
                // Marks a submitted move as pending so refresh cannot turn active back on until
                // onMove clears the flag.
                MoveTurnTracker.this.setMoveInProgress(true);
                MoveTurnTracker.this.deactivate();
            }

            @Override
            public void onMove(MoveResult result)
            {
                // Clears the flag without calling refresh, so active stays false until another
                // trigger such as a stage start or model activation.
                MoveTurnTracker.this.setMoveInProgress(false);
            }
        };
    }

    private Lifecycle createLifecycle()
    {
        return new Lifecycle()
        {
            @Override
            public void stop()
            {
                setPaused(false);
            }

            @Override
            public void start()
            {
                setPaused(true);
            }
        };
    }

    @Override
    public Cancelable observe(StageListener listener)
    {
        return listeners.register(listener);
    }

    void refresh()
    {
        // An active tracker is not re-evaluated; it stays active until deactivate runs.
        if (!active)
        {
            GameModel<?, ?, ?> gameModel = seatView.getModel();
            int seat = seatView.getPlayerIndex();
            PublicModel publicModel = gameModel.getPublicModel();

            // For example, with no move pending, not paused, the public model active, stage MOVE
            // and the seat active, active becomes true and onLeave fires; if the stage were
            // anything else, active stays false and nothing fires.
            active = !moveInProgress 
                    && !paused
                    && publicModel.isActive() 
                    && publicModel.getStage() == Stage.MOVE
                    && gameModel.isSeatActive(seat);

            if (active)
            {
                listeners.getProxy().onLeave();
            }
        }
    }

    void deactivate()
    {
        if (active)
        {
            active = false;
            listeners.getProxy().onEnter();
        }
    }

    @Override
    public void dispose()
    {
        // Cancels the four registrations made in the constructor; registered stage listeners stay
        // in the list.
        subscriptions.cancelAll();
    }

    void setMoveInProgress(boolean moveInProgress)
    {
        this.moveInProgress = moveInProgress;
    }

    void setPaused(boolean paused) 
    {
        this.paused = paused;
        if (paused) 
        {
            deactivate();
        }
        else 
        {
            refresh();
        }
    }
}
