/*
 * Turns game-session events into PlayerAction messages for the seat this session plays, and posts
 * them to a mailbox. The constructor subscribes to the session lifecycle and to the public model's
 * stage events. A round end posts MOVE, a turn end RESUME, a finished game CONTINUE and a finished
 * session END_SESSION. Every other lifecycle method does nothing. Until setActionQueue installs
 * another mailbox, actions go to the one created here.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.control.SessionProvider;
import org.fenrenex.game.control.session.GameSession;
import org.fenrenex.game.lifecycle.GameEventListener;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.util.handoff.Mailbox;

public class ActionDispatcher implements SessionProvider
{
	private Mailbox<PlayerAction> actionQueue;

	private final GameSession session;

	public ActionDispatcher(final GameSession session)
	{
		this.session = session;
		session.observeLifecycle(new GameEventListener()
		{
			@Override
			public void onRoundEnd()
			{
				dispatch(GameAction.MOVE);
			}

			@Override
			public void onTurnEnd()
			{
				dispatch(GameAction.RESUME);
			}

			@Override
			public void onSessionStart()
			{
			}

			@Override
			public void onRoundStart()
			{
			}

			@Override
			public void onTurnStart()
			{
			}

			@Override
			public void onSessionEnd()
			{
			}

			@Override
			public void onMove(PlayerMove move)
			{
			}

			@Override
			public void onMatchStart()
			{
			}

			@Override
			public void onMatchEnd()
			{
			}
		});

		session.getModel().getPublicModel()
				.registerStageListener(new StageAdapter()
				{
					@Override
					protected void onGameEnded()
					{
						dispatch(GameAction.CONTINUE);
					}

					@Override
					protected void onSessionEnded()
					{
						dispatch(GameAction.END_SESSION);
					}
				});

		actionQueue = new Mailbox<PlayerAction>();
	}

	@Override
	public void dispose()
	{
	}

	public void sync()
	{
		// Calls the session's onEnd; ScenarioPlayer.advance runs this before draining its
		// executor.
		session.onEnd();
	}

	public GameModel<?, ?, ?> getModel()
	{
		return session.getModel();
	}

	void dispatch(GameAction action)
	{
		// The seat is read from the session at each dispatch, so each action carries the player
		// index the session reports at that moment.
		actionQueue.setValue(new PlayerAction(action, getSeat()));
	}

	public int getSeat()
	{
		return session.getPlayerIndex();
	}

	public void setActionQueue(Mailbox<PlayerAction> actionQueue)
	{
		this.actionQueue = actionQueue;
	}

	@Override
	public GameSession getSession()
	{
		return session;
	}

}
