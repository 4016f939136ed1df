/*
 * Drives the launched game app through its options menu and dialogs: help, ratings, shop and
 * hints, interface settings, a card tooltip, and the end of a game and of a match. It also covers
 * resuming a match after the activity is destroyed, and the layout of two view classes. start
 * fixes the seed of GameSeed's random source so every run deals the same cards, closes the
 * start-up help and waits until play shows the hint dialog. menu picks an options-menu entry by
 * title. The table field keeps one Table, so start can reuse one a test launched itself.
 */
package org.fenrenex.android.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.fenrenex.android.R;
import org.fenrenex.android.chart.BarChartView;
import org.fenrenex.android.duplicate.EndGameDialog;
import org.fenrenex.android.duplicate.EndMatchDialog;
import org.fenrenex.android.duplicate.RatingDialog;
import org.fenrenex.android.option.InterfaceSettingsDialog;
import org.fenrenex.android.option.OptionSpinner;
import org.fenrenex.android.shop.ShopDialog;
import org.fenrenex.android.view.AndroidGameDialog;
import org.fenrenex.android.view.GridLayout;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.android.view.HintDialog;
import org.fenrenex.android.view.TooltipDialog;
import org.fenrenex.card.Cards;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.option.ChoiceOption;
import org.fenrenex.games.card.euchre.EuchrePhase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The menus and dialogs of the play screen, through the started app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class DialogsTest {

	/**
	 * Null until a test or start launches one; start reuses it when set.
	 */
	private Table table;

	private Table start() {
		// Seed 2 gives the same deal on every run, so clicks like Pass meet the same game state.
		GameSeed.setRandom(new Random(2));
		// Reuses a table the test already launched, as the help test does to capture the tip
		// first.
		table = (table == null ? Table.launch() : table).closeHelp();
		// Play counts as ready when the state is PLAYING and the hint dialog is on top.
		return table.until(() -> table.state() == PlayState.PLAYING && table.dialog() instanceof HintDialog);
	}

	private void menu(String title) {
		for (int i = 0; i < table.activity.getOptionsMenu().size(); i++) {
			MenuItem item = table.activity.getOptionsMenu().getItem(i);
			// Titles are CharSequence, so contentEquals compares their text.
			if (title.contentEquals(item.getTitle())) {
				table.activity.onOptionsItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	@Test
	public void menuEntriesOpenTheirDialogs() throws Exception {
		// The start-up tip. Buttons whose face is placeholder art carry a word.
		table = Table.launch();
		// Waits for the start-up tip before start closes it.
		table.until(() -> table.state() == PlayState.SHOW_HELP);
		table.picture("help.png", R.id.g4a_nextTipButton, R.id.g4a_closeButton);
		start();
		menu("Help");
		assertTrue(table.dialog() instanceof HelpDialog);
		WebView page = table.dialog().findViewById(R.id.g4a_helpContent);
		// The help page is loaded as data and must mention the game.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Euchre"));
		// With no app for mail or for the page, the links leave the help shown.
		shadowOf(table.activity.getApplication()).checkActivities(true);
		// True means the WebView does not load the link itself.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@example.com"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/#blank"));
		// Switched off again so later steps start activities normally.
		shadowOf(table.activity.getApplication()).checkActivities(false);
		menu("Ratings");
		assertTrue(table.dialog() instanceof RatingDialog);
		table.picture("ratings.png", R.id.g4a_closeButton);
		menu("Shop");
		assertTrue(table.dialog() instanceof ShopDialog);
		// Hints are not bought: asking for one leads to the shop.
		table.dialog().dismiss();
		menu("Hint");
		assertTrue(table.dialog() instanceof ShopDialog);
	}

	@Test
	public void aChangedSettingIsSavedAndApplied() throws Exception {
		start();
		// The card width before the change, compared after accepting.
		int cardWidth = table.table().getDeckImages().getDrawWidth();
		menu("Settings");
		table.picture("settings.png", R.id.g4a_gameSettingsButton, R.id.g4a_interfaceSettingsButton);
		table.click(R.id.g4a_interfaceSettingsButton);
		assertTrue(table.dialog() instanceof InterfaceSettingsDialog);
		((SeekBar) table.dialog().findViewById(R.id.g4a_animSpeedBar)).setProgress(3);
		((CheckBox) table.dialog().findViewById(R.id.g4a_smallCardsBox)).setChecked(true);
		table.click(R.id.g4a_acceptButton);
		// Small cards give a smaller drawn width; the test waits because the change is applied
		// afterwards.
		table.until(() -> table.table().getDeckImages().getDrawWidth() < cardWidth);
		assertEquals(3, table.activity.getGameApplication().getPreferences().getAnimationSpeed());
		// The small-cards box is saved as cardSize 0; the default 1 makes a missing key fail.
		assertEquals(0, table.activity.getSharedPreferences("preferences", Context.MODE_PRIVATE)
				.getInt("cardSize", 1));
	}

	@Test
	public void aHintUnboughtShowsTheCart() throws Exception {
		start();
		table.picture("bid.png", R.id.g4a_hintButton);
		View hint = table.dialog().findViewById(R.id.g4a_hintButton);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// The hint button shows the in-cart drawable while hints are unbought.
		assertEquals(R.drawable.g4a_button_hint_in_cart, shadowOf(hint.getBackground()).getCreatedFromResId());
		hint.performClick();
		assertTrue(table.dialog() instanceof ShopDialog);
	}

	@Test
	public void aLongPressOnACardShowsItsTooltip() {
		// Passing the bid leads on to a point where the hand is armed for touch.
		start().click("Pass");
		table.until(() -> table.armed());
		// Centre of the first card in player 0's hand.
		android.graphics.Point at = table.table().getHand(0).getSprite(0).getCenter();
		// A down at time 0 and an up at 2000 ms at the same point make a two-second press.
		table.table().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0,
				android.view.MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		table.table().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2000,
				android.view.MotionEvent.ACTION_UP, at.x, at.y, 0));
		table.until(() -> table.dialog() instanceof TooltipDialog);
		assertEquals("Your cards", ((TextView) table.dialog().findViewById(R.id.g4a_tooltipTitle)).getText().toString());
	}

	@Test
	public void theEndOfAGameAndOfTheMatchShowResultsAndRatings() throws Exception {
		start().click("Pass");
		// Both teams are one point from the match: the deal decides it.
		table.model().setMatchScore(0, 9);
		table.model().setMatchScore(1, 9);
		table.playUntil(() -> table.dialog() instanceof EndGameDialog);
		// Scores are read as soon as the end-of-game dialog shows.
		int[] scores = { table.model().getMatchScore(0), table.model().getMatchScore(1) };
		// One team reached 10, so the match is over.
		assertTrue(scores[0] >= 10 || scores[1] >= 10);
		assertNotNull(find(table.dialog().getWindow().getDecorView(), BarChartView.class));
		// Unpaid, replaying the game leads to the shop.
		EndGameDialog end = (EndGameDialog) table.dialog();
		// Unpaid, replay leads to the shop instead of a replay.
		end.findViewById(R.id.g4a_endGameDialogReplayButton).performClick();
		assertTrue(table.dialog() instanceof ShopDialog);
		table.dialog().dismiss();
		// Unpaid, the button first offers ad removal, then continues.
		TextView close = end.findViewById(R.id.g4a_closeButton);
		table.until(() -> close.getText().toString().equals("Continue"));
		close.performClick();
		table.until(() -> table.dialog() instanceof EndMatchDialog);
		TextView result = table.dialog().findViewById(R.id.g4a_matchResult);
		// Shown as "a - b", e.g. "10 - 9" for scores 10 and 9.
		assertEquals(scores[0] + " - " + scores[1], result.getText().toString());
		ViewGroup rows = table.dialog().findViewById(R.id.g4a_ratingPanelRatingList);
		assertTrue(rows.getChildCount() > 0);
		table.dialog().findViewById(R.id.g4a_closeButton).performClick();
		// A new match is fetched and its first deal begins.
		table.until(() -> table.model() != null && table.model().getPhase() == EuchrePhase.ACCEPT_TRUMP
				&& table.model().getMatchScore(0) + table.model().getMatchScore(1) == 0);
		menu("Ratings");
		ViewGroup later = table.dialog().findViewById(R.id.g4a_ratingPanelRatingList);
		// The Ratings menu shows as many rows as the end-match panel did.
		assertEquals(rows.getChildCount(), later.getChildCount());
	}

	@Test
	public void aRestartedActivityGoesOnWithTheSavedMatch() {
		start();
		// A copy of player 0's cards, compared after the restart.
		Cards hand = new Cards(table.model().getPlayerCards(0));
		// Takes the activity through its full shutdown before a new launch.
		table.controller.pause().stop().destroy();
		Table again = Table.launch().closeHelp();
		again.until(() -> again.state() == PlayState.PLAYING && again.model() != null);
		// The same hand after relaunch shows the saved match went on instead of a new deal.
		assertEquals(hand, again.model().getPlayerCards(0));
		assertFalse(again.model().getPhase() == null);
	}

	@Test
	public void aSpinnerShowsItsOptionChangedElsewhere() {
		start();
		// As on a device, a new selection is reported when the spinner is laid out, not at once.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Choices S, M and L with S as the initial value.
		ChoiceOption<String> option = new ChoiceOption<String>("test", "size", Arrays.asList("S", "M", "L"), "S");
		OptionSpinner row = new OptionSpinner(table.activity, option, new HashMap<String, Object>(),
				new OptionSpinner.Translator() {
					public String label() {
						return "Size";
					}

					public String prompt() {
						return "Size";
					}

					public String item(String value) {
						return value;
					}
				}, null);
		// Changed after the row exists; the spinner has to follow it.
		option.setValue("L");
		// Cleared at once so other code sees the default; the row was built while it was set.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// Child 1 of the row is the spinner, and L is at index 2.
		assertEquals(2, ((Spinner) ((ViewGroup) row.getView()).getChildAt(1)).getSelectedItemPosition());
	}

	@Test
	public void aGameDialogShowsItsButtonsInARow() {
		start();
		// Laid out across, and down as its layout may set.
		for (AndroidGameDialog view : new AndroidGameDialog[] { new AndroidGameDialog(table.activity, null),
				new AndroidGameDialog(table.activity, Robolectric.buildAttributeSet()
						.addAttribute(android.R.attr.orientation, "vertical").build()) }) {
			// Each dialog view is shown in its own Dialog, its Ok clicked, then dismissed.
			android.app.Dialog dialog = new android.app.Dialog(table.activity);
			dialog.setContentView(view);
			dialog.show();
			table.step();
			table.click("Ok");
			dialog.dismiss();
		}
		// A hidden button takes no place in the row.
		GridLayout row = new GridLayout(table.activity);
		View[] cells = { new View(table.activity), new View(table.activity), new View(table.activity) };
		for (View cell : cells) {
			row.addView(cell);
		}
		cells[0].setVisibility(View.GONE);
		// Three cells in 300 px with the first gone: the visible two fill the row, so cell 1
		// starts at 0 and cell 2 ends at 300.
		row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		row.layout(0, 0, 300, 40);
		assertEquals(0, cells[1].getLeft());
		assertEquals(300, cells[2].getRight());
	}

	/**
	 * Depth-first in child order; returns the first view of the type, or null when none is found.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
