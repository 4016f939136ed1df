/*
 * Keeps the executor and view factory handed to a scenario context. Each setter overwrites the
 * previous value, and the constructor sets neither, so both start null.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.definition.GameDefinition;
import org.fenrenex.game.view.ViewFactory;

import scheduling.PausableExecutor;

public class ScenarioContextImpl implements ScenarioContext
{
	private PausableExecutor executor;

	private ViewFactory actionHandler;
	
	public ScenarioContextImpl(GameDefinition game)
	{
		ScenarioExecutor actionQueue = new ScenarioExecutor();
	}

	@Override
	public void setExecutor(PausableExecutor executor)
	{
		this.executor = executor;
	}

	@Override
	public void setActionHandler(ViewFactory actionHandler)
	{
		this.actionHandler = actionHandler;
	}

}
