/*
 * Keeps screenshots and model snapshots for the current game so a report can include them.
 * setModel moves the move and stage listeners to the new model's public model, and clears stored
 * data when the game id changes. onMoveStarted captures the first state of an empty list, and
 * onMoveEnded captures after each move. setActivity must come before addScreenshot.
 */
package org.fenrenex.android.report;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.match.GameMatch;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.gamestore.client.AccountManager;
import observers.CancelGroup;
import scheduling.PausableExecutor;

/**
 * Controller that listens for screenshots and model changes and keeps
 * 'reportable snapshots' of these.
 */
public class ReportController extends StageAdapter implements Activatable {

	private final List<Screenshot> screenshots = new ArrayList<Screenshot>();

	private final ModelList modelList = new ModelList();

	/**
	 * Cancelled on each setModel so a replaced model stops calling back.
	 */
	private final CancelGroup listeners = new CancelGroup();

	private GameModel model;

	private GamePlayActivity activity;

	private final boolean captureEnabled;

	public ReportController(AccountManager accountManager, GameMatch match,
			PausableExecutor backgroundExecutor, boolean captureEnabled) {
		this.captureEnabled = captureEnabled;
	}

	/**
	 * Clears the reports, to give a fresh start.
	 */
	@Override
	protected void onGameStarted() {
		clearReports();
	}

	@Override
	protected void onRoundEnded() {
	}

	@Override
	protected void onMoveEnded() {
		captureModel();
	}

	@Override
	protected void onMoveStarted() {
		if (modelList.isEmpty()) {
			// capture the starting state when nothing was captured yet
			captureModel();
		}
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void activate() {}

	public void addScreenshot() {
		Screenshot screenshot = activity.takeScreenshot(2);
		if (screenshot != null) {
			screenshots.add(screenshot);
		}
	}

	/**
	 * Serializes whatever model is current at the time; with capture disabled nothing is stored.
	 */
	void captureModel() {
		if (captureEnabled) {
			modelList.capture(model);
		}
	}

	public GameModel getModel() {
		return model;
	}

	public ModelList getModelList() {
		return modelList;
	}

	public List<Screenshot> getScreenshots() {
		return screenshots;
	}

	public void clearReports() {
		screenshots.clear();
		modelList.clear();
	}

	/**
	 * The model must be non-null because its public model is read at once. The first call always
	 * clears, since there is no previous model.
	 */
	public void setModel(GameModel model) {
		listeners.cancelAll();
		GameModel previousModel = this.model;
		this.model = model;
		PublicModel publicModel = model.getPublicModel();
		listeners.add(publicModel.registerMoveListener(this));
		listeners.add(publicModel.registerStageListener(this));
		if (previousModel == null || !previousModel.getGameId().equals(model.getGameId())) {
			// changing game, clear reports
			clearReports();
		}
	}

	public void setActivity(GamePlayActivity activity) {
		this.activity = activity;
	}

}
