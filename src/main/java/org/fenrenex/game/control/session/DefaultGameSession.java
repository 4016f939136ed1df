/*
 * Game session that relays one seat's events from a game model to lifecycle observers.
 * registerObservers subscribes to the public model, the seat's private model and the model itself,
 * and turns each callback into a call on the proxy of lifecycleObservers. Every subscription goes
 * into one cancel group. onModelChanged cancels that group and subscribes again to the new model,
 * while observers added through observeLifecycle stay in place. Starting, ending and submitting
 * moves throw here, and ManagedSession overrides them.
 */
package org.fenrenex.game.control.session;

import observers.CancelGroup;
import observers.ObserverList;
import org.fenrenex.game.control.MoveListener;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.GameEventListener;
import org.fenrenex.game.lifecycle.Lifecycle;
import org.fenrenex.game.lifecycle.ProgressListener;
import org.fenrenex.game.lifecycle.TransitionListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.view.GameView;
import observers.Cancelable;

/**
 * Just facade for model with handling listener registration and
 * dispose
 */
public class DefaultGameSession implements GameSession
{
    /**
     * Not final because onModelChanged replaces it.
     */
    private GameModel model;
    
    private final int playerIndex;

    private final GameView view;
    
    /**
     * Outlives model changes, so registered listeners keep getting events from whichever model is
     * current.
     */
    private final ObserverList<GameEventListener> lifecycleObservers;
    
    /**
     * Holds every registration made by registerObservers, so one cancelAll detaches the session
     * from the current model.
     */
    private final CancelGroup subscriptions;

    
    public DefaultGameSession(GameModel model, int playerIndex, GameView view)
    {
        this.model = model;
        this.playerIndex = playerIndex;
        this.view = view;
        
        lifecycleObservers = new ObserverList<GameEventListener>(GameEventListener.class);
        subscriptions = new CancelGroup();
        
        registerObservers();
    }
    
    private void registerObservers()
    {
        // The proxy is fetched once per registration pass and shared by all four adapters below.
        final GameEventListener listener = lifecycleObservers.getProxy();
        
        PublicModel publicModel = model.getPublicModel();
        // The private model is chosen by this session's seat, so only that player's moves and
        // lifecycle are relayed.
        PrivateModel privateModel = model.getPrivateModel(playerIndex);
        
        subscriptions.add(publicModel.registerMoveListener(new Activatable()
        {
            @Override
            public void activate()
            {
                listener.onMatchEnd();                        
            }
            
            @Override
            public void deactivate()
            {
                listener.onMatchStart();                        
            }
        }));
        
        subscriptions.add(privateModel.registerMoveListener(new MoveListener()
        {
            @Override
            public void onMove(PlayerMove move)
            {
                listener.onMove(move);
            }
        }));
        subscriptions.add(privateModel.registerLifecycle(new Lifecycle()
        {
            @Override
            public void stop()
            {
                listener.onTurnStart();
            }
            
            @Override
            public void start()
            {
                listener.onTurnEnd();
            }
        }));
        subscriptions.add(model.registerLifecycle(new ProgressListener()
        {
            @Override
            public void onGameEnd()
            {
                listener.onRoundStart();
            }
            
            @Override
            public void onGameStart()
            {
                listener.onSessionEnd();
            }
        }));
    }

    @Override
    public GameModel getModel()
    {
        return model;
    }

    protected GameEventListener currentLifecycleListener()
    {
        return lifecycleObservers.getProxy(); 
    }
    
    @Override
    public Cancelable observeStages(TransitionListener transitionListener)
    {
        // The registration goes straight to the current model's public model and is not added to
        // subscriptions, so dispose and onModelChanged leave it alone and the caller owns the
        // returned Cancelable.
        return model.getPublicModel().registerStageListener(transitionListener);
    }

    @Override
    public void onStart()
    {
        // Unsupported in this class; ManagedSession overrides it by delegating to its seat view.
        throw new UnsupportedOperationException(); 
    }

    @Override
    public void dispose()
    {
        // Cancels only the model registrations; observers in lifecycleObservers stay registered.
        subscriptions.cancelAll();        
    }

    @Override
    public int getPlayerIndex()
    {
        return playerIndex;
    }

    @Override
    public void onEnd()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public GameView getView()
    {
        return view;
    }

    @Override
    public void onModelChanged(GameModel gameModel)
    {
        // Cancelling first detaches the old model's registrations before new ones are made on
        // gameModel.
        subscriptions.cancelAll();
        model = gameModel;
        registerObservers();
    }

    @Override
    public Cancelable observeLifecycle(GameEventListener listener)
    {
        // Listeners join the persistent list, so they get events from the current model and from
        // any model set later.
        return lifecycleObservers.register(listener);
    }

    @Override
    public void submitMove(Move move)
    {
        throw new UnsupportedOperationException();
    }
}
