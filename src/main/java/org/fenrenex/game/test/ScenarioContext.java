/*
 * Receives the executor and view factory that a scenario runs with.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.view.ViewFactory;

import scheduling.PausableExecutor;

public interface ScenarioContext
{

	void setExecutor(PausableExecutor executor);

	void setActionHandler(ViewFactory actionHandler);

}
