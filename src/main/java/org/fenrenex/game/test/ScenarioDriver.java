/*
 * Lets a test read the game model and step play forward.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.model.GameModel;

public interface ScenarioDriver
{

	GameModel<?, ?, ?> getModel();

	void advance();

}
