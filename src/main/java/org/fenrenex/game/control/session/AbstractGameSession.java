/*
 * Seat view that passes one seat's player moves on to registered move observers and leaves
 * applying moves to subclasses. The constructor subscribes to that seat's private model, and each
 * incoming player move goes through onPlayerMove, which hands the move's result to the observers.
 * submitMove notifies observers through onMoveEnd first and only then calls applyMove. dispose
 * cancels the model subscription but keeps the registered observers.
 */
package org.fenrenex.game.control.session;

import observers.Cancelable;
import observers.ObserverList;
import org.fenrenex.game.control.MoveListener;
import org.fenrenex.game.match.SeatView;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.util.Disposable;

/**
 * Session is specific for its model and player index
 */
public abstract class AbstractGameSession implements SeatView, Disposable
{
    private final GameModel<?, ?, ?> model;

    private final int playerIndex;

    /**
     * Kept only so dispose can cancel the private-model registration.
     */
    private final Cancelable subscription;

    private final ObserverList<MoveObserver> observers;

    public AbstractGameSession(GameModel<?, ?, ?> model, int playerIndex)
    {
        this.model = model;
        this.playerIndex = playerIndex;
        // The private model is looked up once, so the session stays bound to this seat's model for
        // its whole life.
        PrivateModel privateModel = model.getPrivateModel(playerIndex);
        subscription = privateModel.registerMoveListener(createMoveListener());
        observers = new ObserverList<MoveObserver>(MoveObserver.class);
    }

    private MoveListener createMoveListener()
    {
        return new MoveListener()
        {

            @Override
            public void onMove(PlayerMove move)
            {
                // Goes through the outer instance so that the package-private hook below handles
                // the move.
                AbstractGameSession.this.onPlayerMove(move);
            }
        };
    }

    @Override
    public void submitMove(Move move)
    {
        observers.getProxy().onMoveEnd();
        applyMove(move);
    }

    /*use by subclass*/
    protected abstract void applyMove(Move move);

	@Override
	public GameModel<?, ?, ?> getModel()
	{
		return model;
	}

    /**
     * Observers get only the move's result, not the PlayerMove wrapper.
     */
    void onPlayerMove(PlayerMove move) 
    {
    	observers.getProxy().onMove(move.getResult());
    }
    

    @Override
    public void dispose()
    {
        subscription.cancel();
    }

    @Override
    public int getPlayerIndex()
    {
        return playerIndex;
    }

    @Override
    public Cancelable observe(MoveObserver observer)
    {
        return observers.register(observer);
    }
}
