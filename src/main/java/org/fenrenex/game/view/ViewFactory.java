package org.fenrenex.game.view;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;

/**
 * Builds a view for a model from a seat and the player's info.
 */
public interface ViewFactory<Model extends GameModel<?, ?, ?>> {
	GameView createView(Model model, int seat, PlayerInfo playerInfo);
}
