/*
 * Callback receiving the game model after it changes.
 */
package org.fenrenex.game.view;

import org.fenrenex.game.model.GameModel;

public interface ModelListener {
	void onModelChanged(GameModel gameModel);
}
