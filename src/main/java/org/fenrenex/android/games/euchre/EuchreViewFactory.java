/*
 * Creates the Euchre game view for a model, using the application's preferences and the given
 * executor. It registers the view with the activity before returning it. The seat count and player
 * info are not used.
 */
package org.fenrenex.android.games.euchre;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.view.GameView;
import org.fenrenex.game.view.ViewFactory;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import scheduling.PausableExecutor;

public class EuchreViewFactory implements ViewFactory<EuchreModel> {

	private final FenreNexActivity activity;

	private final PausableExecutor executor;

	public EuchreViewFactory(FenreNexActivity activity, PausableExecutor executor) {
		this.activity = activity;
		this.executor = executor;
	}

	@Override
	public GameView createView(EuchreModel model, int seatCount, PlayerInfo player) {
		GamePreferences preferences = activity.getGameApplication().getPreferences();
		EuchreGame euchreGame = new EuchreGame(activity, preferences, executor, model);
		// The view is added to the activity here, so each call both creates and registers a new
		// game.
		activity.addGameView(euchreGame);
		return euchreGame;
	}
}
