/*
 * Drives one seat of a scripted game through an ActionDispatcher and an executor. attach stores
 * the dispatcher and gives it this player's mailbox, so session events arrive here as actions.
 * attach must come before getModel, getSeat, advance and nextAction, because all of them read the
 * dispatcher.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.util.filter.Filter;
import org.fenrenex.util.handoff.Mailbox;

import scheduling.PausableExecutor;

public class ScenarioPlayer implements ScenarioDriver
{
	private ActionDispatcher dispatcher;

	private final Mailbox<PlayerAction> actionQueue;

	private final PausableExecutor executor;

	public ScenarioPlayer(PlayerInfo player, PausableExecutor executor,
			Mailbox<PlayerAction> actionQueue)
	{
		this.executor = executor;
		this.actionQueue = actionQueue;
	}

	private void syncExecutor()
	{
		executor.resume();
	}

	@Override
	public GameModel<?, ?, ?> getModel()
	{
		return dispatcher.getModel();
	}

	@Override
	public void advance()
	{
		// Ends the step in the session, then blocks until the executor has run every task queued
		// so far.
		dispatcher.sync();
		syncExecutor();
	}

	public int getSeat()
	{
		return dispatcher.getSeat();
	}

	public void attach(ActionDispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
		dispatcher.setActionQueue(actionQueue);
	}

	public GameAction nextAction()
	{
		// Draining the executor first lets events already queued post their actions before the
		// wait starts.
		syncExecutor();
		// Waits for the next action that belongs to this player's seat.
		PlayerAction action = actionQueue
				.takeMatching(new Filter<PlayerAction>()
				{
					@Override
					public boolean accept(PlayerAction candidate)
					{
						return candidate.getSeat() == ScenarioPlayer.this.getSeat();
					}
				});
		return action.getAction();
	}

}
