/*
 * Test harness that launches the app's launcher activity under Robolectric and steps it frame by
 * frame. Each step runs 20 ms of main-looper time, draws the window so the table's animations
 * advance, and sleeps briefly so background threads get real time. until repeats steps under a
 * one-minute wall-clock limit, and the click, drag and playUntil helpers build on it. state,
 * dialog, model and table read the live activity on every call, so they are reevaluated inside
 * until's conditions. assertWord, picture and savePicture render buttons and the screen to
 * bitmaps.
 */
package org.fenrenex.android.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.fenrenex.android.card.SelectSuitDialog;
import org.fenrenex.android.games.euchre.EuchreGame;
import org.fenrenex.android.games.euchre.EuchreTableView;
import org.fenrenex.android.view.HintDialog;
import org.fenrenex.card.Cards;
import org.fenrenex.games.card.euchre.EuchrePhase;
import org.fenrenex.games.card.euchre.EuchreRuleChecker;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does, from the launcher entry of the manifest, and drives its screen:
 * runs the main looper, draws the window so the table's animations go on, waits for background
 * tasks.
 */
public final class Table {

	/**
	 * Kept so tests can pause, stop, start and resume the same activity.
	 */
	public final ActivityController<GamePlayActivity> controller;

	public final GamePlayActivity activity;

	private Table(ActivityController<GamePlayActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/**
	 * Fast animations and no delays, then the launcher activity is created, started and resumed.
	 */
	public static Table launch() {
		return launch(null);
	}

	/**
	 * The same, with the scenario of that name to run, if any.
	 */
	@SuppressWarnings("unchecked")
	public static Table launch(String scenario) {
		Context context = RuntimeEnvironment.getApplication();
		// Written with commit before the activity is built, so it reads these values when it
		// starts.
		context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
				.putInt("animationSpeed", 9).putInt("roundDelay", 0).putInt("gameDelay", 0).commit();
		// Starts whichever activity the manifest marks as launcher; the cast assumes it is a
		// GamePlayActivity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra(GamePlayActivity.EXTRA_SCENARIO, scenario);
		try {
			Class<GamePlayActivity> launcher = (Class<GamePlayActivity>) Class.forName(
					intent.getComponent().getClassName());
			// setup takes the activity through create, start and resume.
			return new Table(Robolectric.buildActivity(launcher, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the screen until the condition holds; fails after a minute.
	 */
	public Table until(BooleanSupplier condition) {
		// Wall-clock deadline of 60000 ms; each loop runs one step.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("screen did not get there; state " + state());
			}
			step();
		}
		return this;
	}

	/**
	 * One frame: queued work runs, the clock moves on and the window is drawn.
	 */
	public void step() {
		// Advances the paused main looper by 20 ms and runs whatever falls due; the drawing then
		// moves animations on, and the 5 ms sleep gives background tasks real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		draw();
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public Bitmap draw() {
		View root = activity.getWindow().getDecorView();
		// At least 1 by 1, because createBitmap rejects a zero size before the window has been
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	public PlayState state() {
		PlayStateMachine machine = activity.getStateMachine();
		// Returns the first state in enum order that the machine reports, or null when it is in
		// none.
		for (PlayState state : PlayState.values()) {
			if (machine.isInState(state)) {
				return state;
			}
		}
		return null;
	}

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog counts, and only while it is still showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * Closes the start-up tip or help, as the player does with its close button.
	 */
	public Table closeHelp() {
		until(() -> state() == PlayState.SHOW_HELP || state() == PlayState.PLAYING);
		if (state() == PlayState.SHOW_HELP) {
			// Cancelling closes the help as its close button does.
			dialog().cancel();
		}
		return this;
	}

	/**
	 * Clicks the button with the text in the dialog on top.
	 */
	public Table click(String text) {
		// The button is looked up again after the wait, because the dialog may have been rebuilt
		// meanwhile.
		until(() -> dialog() != null && find(dialog().getWindow().getDecorView(), text) != null);
		find(dialog().getWindow().getDecorView(), text).performClick();
		return this;
	}

	/**
	 * Clicks the view with the id in the dialog on top.
	 */
	public Table click(int id) {
		until(() -> dialog() != null && dialog().findViewById(id) != null
				&& dialog().findViewById(id).isShown());
		dialog().findViewById(id).performClick();
		return this;
	}

	private static View find(View view, String text) {
		// Depth-first search for a shown TextView, buttons included, whose text equals the given
		// text; the first match wins.
		if (view instanceof android.widget.TextView && view.isShown()
				&& text.contentEquals(((android.widget.TextView) view).getText())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Drags card `index` of the player's hand up by `lift` card heights and lets it go.
	 */
	public Table drag(int index, float lift) {
		EuchreTableView table = table();
		android.graphics.Point from = table.getHand(0).getSprite(index).getCenter();
		// Target y is lift card heights above the centre: with lift 0.5 and a 96-pixel card, 48
		// pixels up.
		int to = from.y - (int) (lift * table.getDeckImages().getCardHeight());
		long time = android.os.SystemClock.uptimeMillis();
		// Down, move and up at the same x, 50 ms apart, are sent straight to the table view; the
		// move passes through no intermediate points.
		table.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time,
				android.view.MotionEvent.ACTION_DOWN, from.x, from.y, 0));
		table.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50,
				android.view.MotionEvent.ACTION_MOVE, from.x, to, 0));
		table.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 100,
				android.view.MotionEvent.ACTION_UP, from.x, to, 0));
		step();
		return this;
	}

	public EuchreModel model() {
		return (EuchreModel) activity.getGameMatch().getModel();
	}

	/** The player's cards can be dragged: it is the player's turn to play or discard. */
	public boolean armed() {
		// True when it is seat 0's turn and the first card of the player's drawn hand is selected.
		return table() != null && model().getCurrentPlayer() == 0 && table().getHand(0).getCard(0) != null
				&& table().getHand(0).getSprite(0).isSelected();
	}

	/**
	 * The player passes every bid and, each time it is the player's turn to play or discard,
	 * drags the first card the rules allow, until the condition holds.
	 */
	public Table playUntil(BooleanSupplier done) {
		while (true) {
			// Stops on the goal, on the player's turn to play or discard, or on a bid prompt of
			// either kind.
			until(() -> done.getAsBoolean() || armed() || dialog() instanceof HintDialog
					|| dialog() instanceof SelectSuitDialog);
			if (done.getAsBoolean()) {
				return this;
			}
			if (dialog() instanceof HintDialog) {
				Dialog prompt = dialog();
				// The bid prompt offers Pass when bidding; when it offers no Pass, With partner is
				// chosen.
				click(find(prompt.getWindow().getDecorView(), "Pass") != null ? "Pass" : "With partner");
				// Waits for the prompt to close, so the next loop does not find the same dialog.
				until(() -> !prompt.isShowing());
				continue;
			}
			if (dialog() instanceof SelectSuitDialog) {
				Dialog prompt = dialog();
				click(org.fenrenex.android.R.id.g4a_passButton);
				until(() -> !prompt.isShowing());
				continue;
			}
			EuchreModel model = model();
			EuchreRuleChecker rules = new EuchreRuleChecker(model);
			Cards hand = new Cards(model.getPlayerCards(0));
			for (int i = 0; i < hand.size(); i++) {
				// Outside the PLAY phase, the player's turn means the dealer's discard, so the
				// discard rule is checked.
				if ((model.getPhase() == EuchrePhase.PLAY ? rules.playCard(0, hand.get(i), i)
						: rules.discardCard(0, hand.get(i), i)).isSucceeded()) {
					drag(i, 0.5f);
					break;
				}
			}
			// Waits for the move to take effect: the hand changes or the turn leaves the player.
			until(() -> done.getAsBoolean() || !armed() || !hand.equals(model().getPlayerCards(0)));
		}
	}

	public EuchreGame view() {
		// Null while another game view is shown.
		return activity.getGameView() instanceof EuchreGame ? (EuchreGame) activity.getGameView() : null;
	}

	public EuchreTableView table() {
		return view() == null ? null : view().getTableView();
	}

	/**
	 * The face of each button (its image, else its background) carries a word: a row of it
	 * crosses three or more marks of a far other colour inside the colour most of it has.
	 */
	public static void assertWord(View... buttons) {
		for (View view : buttons) {
			ImageButton button = (ImageButton) view;
			Drawable face = button.getDrawable() != null ? button.getDrawable() : button.getBackground();
			int width = face.getIntrinsicWidth();
			int height = face.getIntrinsicHeight();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			face.setBounds(0, 0, width, height);
			face.draw(new Canvas(bitmap));
			Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
						counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
					}
				}
			}
			int fill = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
			int most = 0;
			for (int y = 0; y < height; y++) {
				int marks = 0;
				boolean afterFill = false;
				boolean inMark = false;
				for (int x = 0; x < width; x++) {
					int pixel = bitmap.getPixel(x, y);
					int distance = Math.abs(Color.red(pixel) - Color.red(fill))
							+ Math.abs(Color.green(pixel) - Color.green(fill))
							+ Math.abs(Color.blue(pixel) - Color.blue(fill));
					if (Color.alpha(pixel) < 255) {
						afterFill = inMark = false;
					} else if (distance < 60) {
						marks += inMark ? 1 : 0;
						afterFill = true;
						inMark = false;
					} else if (distance > 200 && afterFill) {
						inMark = true;
					}
				}
				most = Math.max(most, marks);
			}
			if (most < 3) {
				throw new AssertionError(button + " shows no word");
			}
		}
	}

	/**
	 * Saves the picture, and the buttons of those ids in the dialog on top carry a word.
	 */
	public void picture(String name, int... ids) throws IOException {
		// One step first, so the dialog is laid out before the picture and the checks.
		step();
		savePicture(name);
		for (int id : ids) {
			assertWord(dialog().findViewById(id));
		}
	}

	/**
	 * Saves a picture of the screen, with the dialogs shown on it in the middle, as target/name.
	 */
	public void savePicture(String name) throws IOException {
		Bitmap screen = draw();
		Canvas canvas = new Canvas(screen);
		// Dialogs are separate windows, so each one that is showing is drawn centred over the
		// activity picture.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View window = dialog.getWindow().getDecorView();
				canvas.save();
				canvas.translate((screen.getWidth() - window.getWidth()) / 2f,
						(screen.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
				canvas.restore();
			}
		}
		// The file goes in the target directory relative to the working directory; the directory
		// must already exist.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
