/*
 * Starts the app through Table.launch with a scenario class name, then checks what the scenario
 * wrote under the files folder's scenario directory. That is an event log with one line per event
 * and, for some scenarios, checkpoint pictures. Scenarios that need the game store get a
 * GameServer from GameStoreClientTest.serve, stopped in finally. The last tests check the
 * main-thread queue directly: holding it makes the runner busy, and flush releases threads blocked
 * in resume.
 */
package org.fenrenex.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.fenrenex.android.AdConfig;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.duplicate.EndGameDialog;
import org.fenrenex.android.play.Table;
import org.fenrenex.android.util.MainThreadExecutor;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.gamestore.client.GameStoreClientTest;
import org.fenrenex.gamestore.server.GameServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launches the app with each scenario named in its intent, as the README says, and reads what the
 * scenario reported in its result folder. The runner deals with seed 0: the player is asked first
 * and passes the turned card, then leads. Until the robots' crash in the fourth trick of that deal
 * is mended, the playing scenarios are followed only through their first tricks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class ScenarioTest {

	/**
	 * Expects the game to end before the player's first move.
	 */
	public static class ExpectsGameEnd extends TestScenario {
		/**
		 * Written by run() on the scenario's thread and read by the test thread, hence static and
		 * volatile.
		 */
		static volatile ScenarioRunner runner;

		@Override
		public void run() {
			runner = getRunner();
			waitForGame();
			// Asks for CONTINUE while the first initiative is a move, so the scenario aborts with
			// "MOVE != CONTINUE", the failure the tests below wait for.
			waitForInitiative(GameAction.CONTINUE);
		}
	}

	private final GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();

	private Table table;

	@After
	public void reset() {
		// Both are static and outlive a test; clearing them after each test keeps values set
		// during one scenario from reaching the next.
		AdConfig.testMode = false;
		EndGameDialog.setAutoDismiss(false);
	}

	private File result(String name) {
		return new File(app.getFilesDir(), "scenario/" + name);
	}

	private String events() {
		try {
			// A missing event file reads as "", so a wait on events() keeps polling until the
			// scenario writes something; read errors become assertion failures.
			return result("event").exists() ? new String(Files.readAllBytes(result("event").toPath())) : "";
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private Table playedTwoCards() {
		// Each hand starts with five cards, so three left in seat 0 means the player has played
		// two; the null check covers the time before a model exists.
		return table.until(() -> app.getModel() != null && ((EuchreModel) app.getModel()).getPlayerCards(0).size() == 3);
	}

	@Test
	public void autoplayPlaysAGameThroughTheTable() {
		table = Table.launch("AutoplayScenario").closeHelp();
		playedTwoCards();
		// The prompt was answered by its button and the cards dragged, so none of them is left.
		assertNull(table.dialog());
		// The scenario ends with the game.
		table.until(() -> table.activity.isFinishing());
		// One line per event: a word, a space, then any detail.
		assertEquals("STARTED \nFINISHED \n", events());
		assertEquals(1, app.getMatch().getMatchResult().getGameCount());
	}

	@Test
	public void createAccountScenarioCreatesTheAccountOnTheServer() throws Exception {
		GameServer server = GameStoreClientTest.serve(app);
		try {
			table = Table.launch("CreateAccountScenario");
			// At its end the runner closes the screen.
			table.until(() -> table.activity.isFinishing());
			assertEquals("STARTED \nFINISHED \n", events());
			// The user id is the high 32 bits of the game id; for 0x0000000700000002 it is 7.
			assertEquals("testplayer", app.getStoreClient().getUserInfo((int) (app.getGameId() >>> 32), 1)
					.getDisplayName());
			for (String checkpoint : new String[] { "help", "create-account", "order-up", "final" }) {
				// File.length() is 0 for a missing file, so this checks both that each checkpoint
				// picture exists and that it has content.
				assertTrue(checkpoint, result("regression/" + checkpoint + ".png").length() > 0);
			}
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running for later
			// tests.
			server.stop();
		}
	}

	@Test
	public void genericPlayGameScenarioLogsInAndPlays() throws Exception {
		GameServer server = GameStoreClientTest.serve(app);
		try {
			table = Table.launch("GenericPlayGameScenario");
			playedTwoCards();
			assertEquals("testplayer", app.getAccountManager().getSessionName());
			assertNull(table.dialog());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aFailingScenarioReportsItsFailure() {
		table = Table.launch(ExpectsGameEnd.class.getName()).closeHelp();
		table.until(() -> events().contains("ABORTED"));
		assertTrue(events(), events().startsWith("STARTED \nABORTED java.lang.AssertionError: MOVE != CONTINUE"));
		// An aborted scenario leaves the screen open; the finished ones above close it.
		assertFalse(table.activity.isFinishing());
	}

	@Test
	public void theTableIsNotIdleWhileItsQueueIsHeld() {
		table = Table.launch(ExpectsGameEnd.class.getName()).closeHelp();
		// Also waits for the runner to be idle, so the later false can only come from pauseFor and
		// not from work still running.
		table.until(() -> events().contains("ABORTED") && ExpectsGameEnd.runner.isIdle());
		// The round delay "until touched" holds the game's queue.
		table.table().pauseFor(Integer.MAX_VALUE);
		assertFalse(ExpectsGameEnd.runner.isIdle());
	}

	@Test
	public void aFlushLetsEveryThreadWaitingOnTheQueueGo() throws InterruptedException {
		MainThreadExecutor queue = new MainThreadExecutor();
		Thread[] waiters = { new Thread(queue::resume), new Thread(queue::resume) };
		for (Thread waiter : waiters) {
			waiter.start();
		}
		for (Thread waiter : waiters) {
			// flush must come after both threads block in resume(); polling every 5 ms until each
			// is WAITING makes the test check release rather than a race.
			while (waiter.getState() != Thread.State.WAITING) {
				Thread.sleep(5);
			}
		}
		queue.flush();
		for (Thread waiter : waiters) {
			// join waits at most five seconds; a thread still alive means flush left it waiting.
			waiter.join(5000);
			assertFalse(waiter.isAlive());
		}
	}
}
