/*
 * Base activity that tracks which game dialogs are showing, in start order, so the newest is the
 * top one. It also keeps the options menu it was given and the game view whose board sits in the
 * game host. Subclasses must call setGameHost before addGameView or preferencesChanged, which both
 * use the host without a null check. takeScreenshot renders the whole window at reduced size for
 * reports.
 */
package org.fenrenex.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.AbstractGameView;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.report.Screenshot;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.game.view.GameView;

/**
 * Base of the game's activities: keeps the dialogs on screen, the options menu, the game view
 * shown in the game host, and takes screenshots.
 */
public abstract class FenreNexActivity extends Activity {

	/** Dialogs on screen, the most recently started last. */
	private final List<GameDialog> dialogs = new ArrayList<GameDialog>();

	private Menu optionsMenu;

	/** Holds the board of the current game view. */
	private ViewGroup gameHost;

	private GameView gameView;

	public GameApplication getGameApplication() {
		return (GameApplication) getApplication();
	}

	public GameDialog getTopDialog() {
		return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
	}

	public void dialogStarted(GameDialog dialog) {
		// Removing first keeps each dialog listed once and moves a restarted dialog to the top.
		dialogs.remove(dialog);
		dialogs.add(dialog);
	}

	public void dialogStopped(GameDialog dialog) {
		dialogs.remove(dialog);
	}

	/**
	 * Closes every dialog on screen.
	 */
	protected void dismissDialogs() {
		// Loops over a copy, so a dismiss that leads to dialogStopped can shrink the list without
		// breaking the loop.
		for (GameDialog dialog : new ArrayList<GameDialog>(dialogs)) {
			dialog.dismiss();
		}
	}

	/**
	 * Hints are shown to players who bought them.
	 */
	public boolean isHintAvailable() {
		return getGameApplication().isPurchased(GameApplication.PRODUCT_HINTS);
	}

	/**
	 * Called when a hint is asked for but not bought.
	 */
	public void onHintUnavailable() {
	}

	/**
	 * Whether the last game can be played again (the time machine).
	 */
	public boolean isReplayAvailable() {
		return false;
	}

	/**
	 * A long click on a dialog keeps a screenshot for a problem report.
	 */
	public void handleDialogLongClick() {
	}

	/**
	 * Told on the crashing thread, after the crash report was written, when the game's own code
	 * crashed (or any crash in development mode); the default handler ends the app next.
	 */
	public void onCrash() {
	}

	/**
	 * The activity controls its game view.
	 */
	public FenreNexActivity getGameController() {
		return this;
	}

	/**
	 * The interface preferences changed: the board is laid out again, so the card size follows.
	 * Speeds and delays are read from the preferences at each use.
	 */
	public void preferencesChanged() {
		// Only layout is requested again, so the board is measured anew and a new card size shows
		// without rebuilding views.
		for (int i = 0; i < gameHost.getChildCount(); i++) {
			gameHost.getChildAt(i).requestLayout();
		}
	}

	protected void setGameHost(ViewGroup gameHost) {
		this.gameHost = gameHost;
	}

	/**
	 * Shows the board of the view in the game host, in place of the one shown before.
	 */
	public void addGameView(AbstractGameView<?> view) {
		// Every child goes first, so at most one board is shown; a view without a board leaves the
		// host empty but still becomes the current view.
		gameHost.removeAllViews();
		if (view.getTableView() != null) {
			gameHost.addView(view.getTableView());
		}
		gameView = view;
	}

	public GameView getGameView() {
		return gameView;
	}

	public View getRootView() {
		return getWindow().getDecorView().getRootView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so that code outside the menu callbacks can reach the menu; null until Android
		// creates it.
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	public Menu getOptionsMenu() {
		return optionsMenu;
	}

	/**
	 * Draws the screen scaled down by the given factor into a PNG; null if it has no size yet.
	 */
	public Screenshot takeScreenshot(int scale) {
		View root = getRootView();
		// Integer division rounds down: a 1080 by 1920 window at scale 2 gives a 540 by 960
		// bitmap, and a window smaller than scale on either side gives null. scale must be at
		// least 1, since 0 throws ArithmeticException.
		int width = root.getWidth() / scale;
		int height = root.getHeight() / scale;
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Drawing at full size on a canvas shrunk by 1/scale makes the whole window fit the
		// smaller bitmap.
		canvas.scale(1f / scale, 1f / scale);
		root.draw(canvas);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect; the bitmap's pixels are freed once
		// the bytes are written.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		bitmap.recycle();
		return new Screenshot(out.toByteArray());
	}
}
