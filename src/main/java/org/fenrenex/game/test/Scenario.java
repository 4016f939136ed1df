/*
 * Base for a scripted run whose steps a subclass puts in execute. runScenario prints any
 * exception's stack trace and rethrows it wrapped in a RuntimeException. The context is built on
 * first request and then reused.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.definition.GameDefinition;

public abstract class Scenario
{
	private GameDefinition game;

	private ScenarioContext context;

	public ScenarioContext getContext()
	{
		if (context == null)
		{
			context = new ScenarioContextImpl(game);
		}
		return this.context;
	}

	public String getName()
	{
		return Scenario.class.getSimpleName();
	}

	public void runScenario()
	{
		try
		{
			execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public abstract void execute();

}
