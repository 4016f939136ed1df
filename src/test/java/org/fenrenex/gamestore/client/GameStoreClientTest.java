/*
 * Runs the app's store client under Robolectric against a GameServer started fresh for each test
 * and stopped afterwards. serve writes the server's endpoint and an online flag into the app's
 * preferences, and only then do the tests take the client and account manager from the
 * application. The static helpers create accounts, capture refusal messages and play one match
 * with two accounts; other test classes can reuse them by passing the app. Most tests call
 * playedByTwo first and then check what the server kept: results, ratings, abuse reports or
 * replays.
 */
package org.fenrenex.gamestore.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.fenrenex.android.GameApplication;
import org.fenrenex.card.Card;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.game.move.MoveSucceeded;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.RatingInfo;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.PlayCard;
import org.fenrenex.games.card.euchre.rating.EuchreGameResult;
import org.fenrenex.games.card.euchre.rating.EuchreMatchResult;
import org.fenrenex.gamestore.server.GameServer;
import org.fenrenex.json.jsonorg.JSONObject;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import security.principal.PrincipalImpl;

/**
 * The store client of the app against the stand-in server, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStoreClientTest {

	/**
	 * Set again for each test in startServer, so no test sees another test's server.
	 */
	private GameServer server;

	private GameApplication app;

	private GameStoreClient client;

	private AccountManager accounts;

	/**
	 * Starts the stand-in server and points the app at it, with online play on.
	 */
	public static GameServer serve(GameApplication app) throws IOException {
		GameServer server = new GameServer(app.getGameDefinition(), app.getVersion());
		// commit writes the preferences at once, unlike apply, so the endpoint and online flag are
		// in place before anything reads them.
		app.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("endpoint", server.start(0))
				.putBoolean("online", true).commit();
		return server;
	}

	@Before
	public void startServer() throws IOException {
		app = (GameApplication) RuntimeEnvironment.getApplication();
		server = serve(app);
		// The client and account manager are taken only after serve has written the endpoint.
		client = app.getStoreClient();
		accounts = app.getAccountManager();
	}

	@After
	public void stopServer() {
		// Stops this test's server so that the next test starts with an empty one.
		server.stop();
	}

	static PrincipalImpl create(GameApplication app, String name, String email) throws IOException {
		// Every account made here has the password "secret", and the e-mail address is passed as
		// the last argument.
		return app.getStoreClient().getCreateAccountHandler().login(AccountType.FENRENEX, name, "secret", null,
				email);
	}

	private PrincipalImpl create(String name, String email) throws IOException {
		return create(app, name, email);
	}

	static String refusal(Callable<?> call) {
		// Returns the message of any Exception the call throws. If the call returns normally, fail
		// throws an AssertionError, which is raised outside the try, so the catch does not swallow
		// it. The return null after fail only satisfies the compiler.
		try {
			call.call();
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("not refused");
		return null;
	}

	/**
	 * A finished match of one game in which the player's team took the tricks.
	 */
	private static MatchResult result(GameApplication app, Match match, int tricks, List<PlayerMove> moves) {
		// Only the trick counts and the match score are set. With tricks = 3, team 0 gets 3 tricks
		// and team 1 gets 2.
		EuchreModel model = (EuchreModel) app.getGameDefinition().getModelFactory().createModel(null);
		model.setTrickCount(0, tricks);
		model.setTrickCount(1, 5 - tricks);
		model.setMatchScore(0, 10);
		// The result is tied to the match's id; the -1 is passed as it stands.
		MatchResult result = new MatchResult(match.getMatchId(), -1);
		result.addGameResult(new EuchreGameResult(model), moves);
		result.setMatchResult(new EuchreMatchResult(model));
		return result;
	}

	/**
	 * A single recorded move, which theLastGameComesBackForReplay expects to get back from the
	 * server.
	 */
	private final List<PlayerMove> aliceMoves = new ArrayList<PlayerMove>(Collections.singletonList(
			new PlayerMove(0, new PlayCard(new Card(Face.JACK, Suit.HEARTS), 2), new MoveSucceeded())));

	/**
	 * Alice (account 1) plays the first match, Bobby (account 2, logged in after) is dealt it
	 * next, with her result.
	 */
	public static Match playedByTwo(GameApplication app, List<PlayerMove> aliceMoves) throws Exception {
		GameStoreClient client = app.getStoreClient();
		app.getAccountManager().login(create(app, "alice", "alice@example.org"));
		// A match loaded with no result to send is a new deal, so it carries nobody's results.
		Match first = client.loadMatch(0, 0, null, null, false);
		assertTrue(first.getResults().isEmpty());
		// Loading again with a result uploads this account's score for the first match.
		client.loadMatch(0, 0, result(app, first, 3, aliceMoves), null, false);
		// Logging in as a second account changes whose match is dealt next.
		app.getAccountManager().login(create(app, "bobby", "bobby@example.org"));
		Match second = client.loadMatch(0, 0, null, null, false);
		client.loadMatch(0, 0, result(app, second, 2, new ArrayList<PlayerMove>()), null, false);
		// The same seed shows that the second account was dealt the first account's match rather
		// than a new one.
		assertEquals(first.getSeed(), second.getSeed());
		return second;
	}

	private Match playedByTwo() throws Exception {
		return playedByTwo(app, aliceMoves);
	}

	@Test
	public void accountsAreCreatedAndLoggedInto() throws Exception {
		// An empty e-mail address is refused with this exact message.
		assertEquals("An e-mail address is needed to create an account.", refusal(() -> create("alice", "")));
		PrincipalImpl alice = create("alice", "alice@example.org");
		assertEquals("secret", alice.getCredential());
		// A name that differs from an existing one only in letter case is refused as taken.
		assertTrue(refusal(() -> create("Alice", "other@example.org")).contains("taken"));
		assertEquals("Wrong name or password.", refusal(() -> client.getLoginHandler().login(
				AccountType.FENRENEX, "alice", "secrets", null, "")));
		// Logging in again returns the same account id and the stored e-mail address, even though
		// the login passes an empty one.
		PrincipalImpl again = client.getLoginHandler().login(AccountType.FENRENEX, "alice", "secret", null, "");
		assertEquals(alice.getId(), again.getId());
		assertEquals("alice@example.org", again.getEmail());
	}

	@Test
	public void aRecordKeepsItsCredentialAndTheLogNoPassword() {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Everything written to System.err while the record is parsed is captured. The original
		// stream is restored in the finally block, so later tests log normally even if the parse
		// throws.
		System.setErr(new PrintStream(log));
		try {
			PrincipalImpl carol = (PrincipalImpl) PrincipalImpl
					.parsePrincipal("3,carol,token,hunter2,1,0,0,0,carol@example.org,Player");
			// The third field of the record becomes the credential, and the fourth is a password
			// that must stay out of the log.
			assertEquals("token", carol.getCredential());
		} finally {
			System.setErr(err);
		}
		assertFalse(log.toString().contains("hunter2"));
	}

	@Test
	public void aStartOnTheSameDayCountsNoNewLoginDay() {
		int days = accounts.getLoginCount();
		// Loading the accounts again on the same day must not add a login day.
		accounts.load();
		assertEquals(days, accounts.getLoginCount());
		// The stored day is the number of whole days since the epoch: milliseconds divided by
		// 86,400,000. For example, 1,000,000,000,000 ms gives day 11574.
		assertEquals(System.currentTimeMillis() / (24 * 3600 * 1000L),
				app.getSharedPreferences("accounts", Context.MODE_PRIVATE).getInt("last-day", 0));
	}

	@Test
	public void aMatchMadeOnThisDeviceHasNoResultsYet() throws Exception {
		// On a fresh server the first match has no ratings yet, but it still counts as complete.
		Match match = client.loadMatch(0, 0, null, null, false);
		assertTrue(match.getMatchRatings().isEmpty());
		assertTrue(match.isComplete());
	}

	@Test
	public void aMatchIsDealtAgainWithTheResultsOfOthers() throws Exception {
		Match second = playedByTwo();
		assertEquals("alice", second.getResults().get(0).getUserName());
		// Three tricks become 3000000 points. In the same way, two tricks give the second account
		// an average of 2000000 in profilesShowRatingsAndPlaces.
		assertEquals(3000000, ((EuchreGameResult) second.getResults().get(0).getGameResult(0)).getPoints(0));
		// Alice has played every match there is: she is dealt a new one, with Bobby's result in
		// none.
		accounts.login(client.getLoginHandler().login(AccountType.FENRENEX, "alice", "secret", null, ""));
		Match third = client.loadMatch(0, 0, null, null, false);
		assertFalse(third.getMatchId() == second.getMatchId());
		assertTrue(third.getResults().isEmpty());
	}

	@Test
	public void profilesShowRatingsAndPlaces() throws Exception {
		playedByTwo();
		// The unsigned shift takes the upper 32 bits of the game id without sign extension.
		int game = (int) (app.getGameId() >>> 32);
		UserInfo bobby = client.getUserInfo(game, 2);
		assertEquals("bobby", bobby.getDisplayName());
		assertEquals(1, bobby.getLoginDays());
		RatingInfo points = null;
		// Picks out the rating named AvgGamePoints. If none is found, points stays null and the
		// next line fails with a NullPointerException.
		for (RatingInfo rating : bobby.getRatings()) {
			if (client.getRatingService().getDescriptor(rating.getRatingTypeId()).getRatingName()
					.equals("AvgGamePoints")) {
				points = rating;
			}
		}
		assertEquals(2000000, points.getRating());
		// Place 2, because the other account's 3000000 points rank above this one's 2000000.
		assertEquals(2, points.getRanking());
		// A user id with no account gives null rather than an exception.
		assertNull(client.getUserInfo(game, 7));
	}

	@Test
	public void abuseIsReportedOfKnownPlayers() throws Exception {
		playedByTwo();
		// The report is filed by the account logged in last, so the row reads reporter, reported
		// player, then "1".
		assertTrue(client.call(1, "alice", ""));
		assertArrayEquals(new String[] { "bobby", "alice", "1" }, server.getAbuseReports().get(0));
		// Reporting a name the server does not know returns false.
		assertFalse(client.call(1, "nobody", ""));
	}

	@Test
	public void reportsAreUploadedWithTheirFiles() throws Exception {
		JSONObject report = new JSONObject();
		report.put("summary", "cards vanish");
		// Arbitrary bytes, checked only to come back unchanged.
		byte[] screenshot = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0 };
		// The last argument is stored as the "config" file, and the returned number identifies the
		// report on the server.
		int number = client.submitReport(report, screenshot, null, null, null, new byte[] { 1, 2 });
		GameServer.Report kept = server.getReport(number);
		assertTrue(kept.text.contains("cards vanish"));
		assertArrayEquals(screenshot, kept.files.get("screenshot"));
		assertArrayEquals(new byte[] { 1, 2 }, kept.files.get("config"));
		// Only the files given in this call are stored, so there is no "model" entry.
		assertFalse(kept.files.containsKey("model"));
	}

	@Test
	public void theLastGameComesBackForReplay() throws Exception {
		// Before anyone has logged in, a replay request is refused with the login error.
		assertEquals("Wrong name or password.", refusal(() -> client.loadGame(0)));
		playedByTwo();
		accounts.login(client.getLoginHandler().login(AccountType.FENRENEX, "alice", "secret", null, ""));
		GameRecord game = client.loadGame(0);
		assertNotNull(game.getModel());
		// The first move of the first replayed game must be the move uploaded with the first
		// account's result.
		assertEquals(aliceMoves.get(0).getMove(), game.getMoves().get(0).get(0).getMove());
		LoadGameFailedException none = null;
		try {
			client.loadGame(1);
		} catch (LoadGameFailedException e) {
			none = e;
		}
		// If loadGame(1) did not throw, none would still be null and this line would fail.
		assertEquals("There is no game to replay yet.", none.getMessage());
	}
}
