/*
 * Drives the launched game app with Robolectric against a game server started in-process for each
 * test. It checks the online flows: creating an account, refusals with the server's message,
 * logging in with a stored account, and a deciding deal that ends a match. It also covers
 * reporting abuse from a profile, forgetting a stored account and playing offline. Most tests go
 * through the login choice dialog shown in the SELECT_LOGIN state, using the helpers below to type
 * into dialogs, read the top alert and pick a login option. Setup clears the dialogs' remembered
 * input, and teardown stops the server.
 */
package org.fenrenex.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.duplicate.EndGameDialog;
import org.fenrenex.android.duplicate.EndMatchDialog;
import org.fenrenex.android.duplicate.UserInfoDialog;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.Table;
import org.fenrenex.android.view.GameProgressDialog;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.RatingInfo;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClientTest;
import org.fenrenex.gamestore.server.GameServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The started app with online play on, against the stand-in server started in-process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class OnlinePlayTest {

	/**
	 * Started before and stopped after each test; also asked for the abuse reports it received.
	 */
	private GameServer server;

	private GameApplication app;

	/**
	 * The app's account manager, used to check the session, log out and reload stored accounts.
	 */
	private AccountManager accounts;

	@Before
	public void startServer() throws IOException {
		app = (GameApplication) RuntimeEnvironment.getApplication();
		accounts = app.getAccountManager();
		// Started before anything in a test calls the store client, so every server call has an
		// answer.
		server = GameStoreClientTest.serve(app);
		// The dialogs keep what was typed last here.
		LoginTask.LAST_NAME = LoginTask.LAST_PASSWORD = LoginTask.LAST_EMAIL = null;
	}

	@After
	public void stopServer() {
		// Stops the server after each test so the next test starts with a new one.
		server.stop();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * Fills in the create-account dialog, accepts the terms and sends it.
	 */
	private static void create(Dialog create, String name, String password, String email) {
		type(create, R.id.g4a_createAccountName, name);
		type(create, R.id.g4a_createAccountPassword, password);
		type(create, R.id.g4a_createAccountEmail, email);
		((CheckBox) create.findViewById(R.id.g4a_createAccountAcceptTerms)).setChecked(true);
		create.findViewById(R.id.g4a_createButton).performClick();
	}

	/**
	 * Reads and closes the message on top, once no progress dialog is.
	 */
	private static String alert(Table table) {
		// Waits first because the alert becomes the top dialog only once the progress dialog of
		// the server call is gone.
		table.until(() -> !(table.dialog() instanceof GameProgressDialog));
		Dialog alert = table.dialog();
		String message = ((TextView) alert.findViewById(R.id.g4a_alertDialogMessage)).getText().toString();
		((LinearLayout) alert.findViewById(R.id.g4a_alertDialogButtons)).getChildAt(0).performClick();
		// The first button has already been clicked, so the next state can show its own dialog
		// before the caller looks.
		return message;
	}

	private static Table chooseLogin(int choice) {
		// Launches, closes the start-up help, then waits until the login choice dialog is up
		// before clicking the chosen option.
		Table table = Table.launch().closeHelp();
		table.until(() -> table.state() == PlayState.SELECT_LOGIN && table.dialog() != null);
		table.dialog().findViewById(choice).performClick();
		// Advances the table once after the click; callers then read table.dialog() as the dialog
		// the choice opened.
		table.step();
		return table;
	}

	private void storeAccount(String name, String password) {
		// A stored account is kept under the key "account." followed by the name, with the
		// password as its value.
		app.getSharedPreferences("accounts", Context.MODE_PRIVATE).edit().putString("account." + name, password)
				.commit();
	}

	@Test
	public void aNewAccountPlaysOnlineThenLogsInAgainWithTheStoredAccount() throws Exception {
		Table table = chooseLogin(R.id.g4a_selectLoginNew);
		Dialog create = table.dialog();
		// An empty email is sent first to get the missing-email message; the same dialog is then
		// completed and sent again.
		create(create, "carol", "s3cret", "");
		assertEquals(app.getString(R.string.g4a_createAccountMissingEmail), alert(table));
		type(create, R.id.g4a_createAccountEmail, "carol@example.org");
		// The same create dialog still takes the click after its alert was closed.
		create.findViewById(R.id.g4a_createButton).performClick();
		table.until(() -> table.state() == PlayState.PLAYING);
		assertEquals("carol", accounts.getSessionName());
		// The high 32 bits of getGameId give the game number the store client takes, e.g.
		// 0x0000000500000000L gives 5. The server returns the new name for user id 1.
		assertEquals("carol", app.getStoreClient().getUserInfo((int) (app.getGameId() >>> 32), 1).getDisplayName());

		// Logged out, the next resume asks again; a wrong password is refused with the server's
		// message.
		accounts.logout();
		// Pausing and resuming the controller brings back the login choice because no one is
		// logged in.
		table.controller.pause().resume();
		table.until(() -> table.state() == PlayState.SELECT_LOGIN && table.dialog() != null);
		table.dialog().findViewById(R.id.g4a_selectLoginExisting).performClick();
		table.step();
		Dialog login = table.dialog();
		// Only the password is changed; the name is left as the dialog shows it.
		type(login, R.id.g4a_loginExistingPassword, "wrong");
		login.findViewById(R.id.g4a_loginButton).performClick();
		// The message stays on top until the player closes it; then the log-in choice comes.
		assertEquals("Wrong name or password.", alert(table));
		// A refused login leaves no session.
		assertFalse(accounts.isLoggedIn());
		table.until(() -> table.state() == PlayState.SELECT_LOGIN && table.dialog() != null);
		table.dialog().findViewById(R.id.g4a_selectLoginExisting).performClick();
		table.step();
		Dialog again = table.dialog();
		// Opens the account picker, whose first entry is expected to be the account created above.
		again.findViewById(R.id.g4a_selectAccount).performClick();
		table.step();
		// The picker is a platform AlertDialog, so it is reached through ShadowAlertDialog rather
		// than table.dialog().
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		again.findViewById(R.id.g4a_loginButton).performClick();
		table.until(() -> table.state() == PlayState.PLAYING);
		assertEquals("carol", accounts.getSessionName());
	}

	@Test
	public void aTakenNameIsRefusedWithTheServersMessageThenAskedAgain() throws Exception {
		// Creating the name through the handler before launch makes it taken on the server, so the
		// app's own attempt below must fail.
		app.getStoreClient().getCreateAccountHandler().login(AccountType.FENRENEX, "dana", "s3cret", null,
				"dana@example.org");
		Table table = chooseLogin(R.id.g4a_selectLoginNew);
		Dialog create = table.dialog();
		// Same name with a different password and email; only the name makes the server refuse.
		create(create, "dana", "other1", "dana@example.com");
		// The alert shows the server's own text, passed through unchanged.
		assertEquals("The name dana is taken. Please choose another one.", alert(table));
		table.until(() -> table.state() == PlayState.CREATE_ACCOUNT && table.dialog() != null);
		// After the alert is closed, account creation reopens with a new dialog instance, not the
		// refused one.
		assertTrue(table.dialog() instanceof CreateAccountDialog && table.dialog() != create);
	}

	@Test
	public void theStoredAccountLogsInAtStart() throws Exception {
		// The account must exist on the server for the stored password to be accepted.
		app.getStoreClient().getCreateAccountHandler().login(AccountType.FENRENEX, "dana", "s3cret", null,
				"dana@example.org");
		storeAccount("dana", "s3cret");
		app.getSharedPreferences("accounts", Context.MODE_PRIVATE).edit().putString("last-account", "dana").commit();
		// Stored credentials plus the last-account key, then load, let the app log in at launch
		// without any dialog.
		accounts.load();
		Table table = Table.launch().closeHelp();
		table.until(() -> table.state() == PlayState.PLAYING);
		assertEquals("dana", accounts.getSessionName());
	}

	@Test
	public void aFinishedMatchIsComparedWithOthersAndItsResultReachesTheServer() throws Exception {
		// Alice and Bobby played the match the server deals next.
		GameStoreClientTest.playedByTwo(app, new ArrayList<PlayerMove>());
		// Ends any current session so that launch uses the stored account set up below.
		accounts.logout();
		app.getStoreClient().getCreateAccountHandler().login(AccountType.FENRENEX, "carol", "s3cret", null,
				"carol@example.org");
		storeAccount("carol", "s3cret");
		app.getSharedPreferences("accounts", Context.MODE_PRIVATE).edit().putString("last-account", "carol").commit();
		accounts.load();
		Table table = Table.launch().closeHelp();
		// Waits for a model too, since the scores are set on it next.
		table.until(() -> table.state() == PlayState.PLAYING && table.model() != null);
		int game = (int) (app.getGameId() >>> 32);
		int carol = accounts.getSession().getId();
		// The ratings are captured as text before the match, so a later change shows that the
		// result reached the server.
		String before = ratings(game, carol);
		// The deal decides the match.
		table.model().setMatchScore(0, 9);
		table.model().setMatchScore(1, 9);
		// Plays moves until the end-of-game dialog is on top.
		table.playUntil(() -> table.dialog() instanceof EndGameDialog);
		Dialog end = table.dialog();
		// Switches the dialog to the list of results for the same deal; two other players played
		// it, so more than one row is expected.
		end.findViewById(R.id.g4a_endGameDialogSwitchButton).performClick();
		ViewGroup others = (ViewGroup) end.findViewById(R.id.g4a_rating_dialog_duplicate_list);
		assertTrue(others.getChildCount() > 1);
		table.picture("end.png", R.id.g4a_infoButton, R.id.g4a_endGameDialogReplayButton);
		TextView close = (TextView) end.findViewById(R.id.g4a_closeButton);
		// Waits for the continue label because the close button first serves another purpose.
		table.until(() -> close.getText().toString().equals(app.getString(R.string.g4a_continueButton)));
		close.performClick();
		table.until(() -> table.dialog() instanceof EndMatchDialog);
		// The match is counted here: a rating that needs one match shows its place, none known yet.
		assertCounted(table.dialog(), 3, "-");
		table.dialog().findViewById(R.id.g4a_closeButton).performClick();
		// The next match is fetched, and the finished one's result goes with it.
		table.until(() -> table.state() == PlayState.PLAYING && !ratings(game, carol).equals(before));
		// And on the server, where the three players have one match each.
		UserInfoDialog profile = new UserInfoDialog(table.activity, game, "carol", carol);
		profile.show();
		ViewGroup rows = (ViewGroup) profile.findViewById(R.id.g4a_ratingPanelRatingList);
		table.until(() -> rows.getChildCount() > 0);
		// Once the result is on the server, the place reads 1 instead of the dash shown before.
		assertCounted(profile, 2, "1");
	}

	/**
	 * The panel counts one match, and the row of the match count shows the place in the column.
	 */
	private void assertCounted(Dialog dialog, int placeColumn, String place) {
		// The count message is formatted with the number 1 as its argument.
		assertEquals(app.getString(R.string.g4a_ratingPanelMatchCountNotReached, 1),
				((TextView) dialog.findViewById(R.id.g4a_ratingPanelMatchCount)).getText().toString());
		ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.g4a_ratingPanelRatingList);
		// Finds the row whose first cell holds the match-count label; its second cell must read 1
		// and placeColumn must hold the place.
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Children that are not ViewGroups are not rows and are skipped.
			if (rows.getChildAt(i) instanceof ViewGroup) {
				ViewGroup row = (ViewGroup) rows.getChildAt(i);
				if (app.getString(R.string.g4a_ratingMatchCount).equals(((TextView) row.getChildAt(0)).getText().toString())) {
					assertEquals("1", ((TextView) row.getChildAt(1)).getText().toString());
					assertEquals(place, ((TextView) row.getChildAt(placeColumn)).getText().toString());
					return;
				}
			}
		}
		// Reached only when no row carries the match-count label.
		throw new AssertionError("no row of the match count");
	}

	private String ratings(int game, int user) {
		StringBuilder text = new StringBuilder();
		for (RatingInfo rating : app.getStoreClient().getUserInfo(game, user).getRatings()) {
			// Builds pairs such as "1=1500 2=0 " for two ratings, so two snapshots compare with
			// equals.
			text.append(rating.getRatingTypeId()).append('=').append(rating.getValue()).append(' ');
		}
		return text.toString();
	}

	@Test
	public void aStoredAccountIsForgottenByALongPress() {
		// Stored only on the device, not created on the server; the test never logs in.
		storeAccount("erin", "s3cret");
		Table table = chooseLogin(R.id.g4a_selectLoginExisting);
		Dialog login = table.dialog();
		Table.assertWord(login.findViewById(R.id.g4a_selectAccount));
		// The login dialog fills its name field from the stored account.
		assertEquals("erin", ((EditText) login.findViewById(R.id.g4a_loginExistingName)).getText().toString());
		// A long press asks to forget the account; button 0 of the confirmation agrees.
		login.findViewById(R.id.g4a_selectAccount).performLongClick();
		table.step();
		((LinearLayout) table.dialog().findViewById(R.id.g4a_alertDialogButtons)).getChildAt(0).performClick();
		// Both the stored list and the name field end up empty.
		assertTrue(accounts.listAccounts().isEmpty());
		assertEquals("", ((EditText) login.findViewById(R.id.g4a_loginExistingName)).getText().toString());
	}

	@Test
	public void aPlayersProfileShowsRatingsAndTheirAbuseIsReported() throws Exception {
		// A match played by two on the server gives user id 1 a profile with ratings.
		GameStoreClientTest.playedByTwo(app, new ArrayList<PlayerMove>());
		Table table = Table.launch().closeHelp();
		table.until(() -> table.state() == PlayState.PLAYING);
		// As a tapped name in the duplicate results opens it.
		UserInfoDialog profile = new UserInfoDialog(table.activity, (int) (app.getGameId() >>> 32), "alice", 1);
		profile.show();
		ViewGroup ratings = (ViewGroup) profile.findViewById(R.id.g4a_ratingPanelRatingList);
		// The ratings load from the server, so the test waits for the first row.
		table.until(() -> ratings.getChildCount() > 0);
		table.picture("profile.png", R.id.g4a_closeButton);
		// Reporting asks for confirmation first; button 0 of that dialog confirms.
		profile.findViewById(R.id.g4a_userInfoReportButton).performClick();
		table.step();
		((LinearLayout) table.dialog().findViewById(R.id.g4a_alertDialogButtons)).getChildAt(0).performClick();
		// The report arrives at the server asynchronously; element 1 of the first report holds the
		// reported name.
		table.until(() -> !server.getAbuseReports().isEmpty());
		assertEquals("alice", server.getAbuseReports().get(0)[1]);
		// A toast confirms success once the server has answered.
		table.until(() -> app.getString(R.string.g4a_abuseDialogReportSucceeded).equals(
				ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void playingOfflineNeedsNoServer() {
		// Points the endpoint at an address this test does not serve, so any server call would
		// fail.
		app.getSharedPreferences("server", Context.MODE_PRIVATE).edit()
				.putString("endpoint", "http://127.0.0.1:9/store/api").commit();
		Table table = chooseLogin(R.id.g4a_selectLoginOffline);
		table.until(() -> table.state() == PlayState.PLAYING);
		// Playing starts while nobody is logged in.
		assertFalse(accounts.isLoggedIn());
	}
}
