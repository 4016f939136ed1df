/*
 * Runs the app against a GameServer started in-process and checks what reaches it. serve starts
 * the server and stores its endpoint in the app's server preferences before play() launches a
 * table. Tests send a problem report through the menu and ReportActivity, or crash the main thread
 * with crash, which passes the exception to the main thread's handler. Each test then reads the
 * server's numbered reports. Every test must call serve, because tearDown stops the server.
 */
package org.fenrenex.android.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.Table;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.gamestore.server.GameServer;
import org.fenrenex.util.ObjectCodec;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Problem and crash reports of the started app, sent to the stand-in server started in-process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class ReportTest {

	private GameApplication app;

	private GameServer server;

	@Before
	public void setUp() {
		app = (GameApplication) RuntimeEnvironment.getApplication();
		// The JVM has no default crash handler; play screens of earlier tests may have left theirs.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		server.stop();
	}

	/** Starts the stand-in server and points the app at it; play stays offline. */
	private void serve() throws IOException {
		// The endpoint string that start returns is stored before launch, so the app reads it when
		// it starts.
		server = new GameServer(app.getGameDefinition(), app.getVersion());
		app.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("endpoint", server.start(0))
				.commit();
	}

	private static Table play() {
		Table table = Table.launch().closeHelp();
		table.until(() -> table.state() == PlayState.PLAYING && table.table() != null);
		return table;
	}

	/** Runs a frame whose exception ends the main thread, which hands it on as the runtime does. */
	private static RuntimeException crash(Table table) {
		// The step lets the exception thrown on the main looper reach the test; it is then passed
		// to the main thread's handler, or to its thread group when none is set.
		try {
			table.step();
		} catch (RuntimeException e) {
			Thread main = Looper.getMainLooper().getThread();
			main.getUncaughtExceptionHandler().uncaughtException(main, e);
			return e;
		}
		throw new AssertionError("no crash");
	}

	private static boolean uploading() {
		// The upload runs on a thread named CrashReport; no such live thread means no upload is
		// running.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("CrashReport"));
	}

	@Test
	public void aProblemReportReachesTheServerAndThePlayerSeesItsNumber() throws Exception {
		serve();
		// Enabled before launch, so the report entry is there when the menu is built.
		app.getPreferences().setReportingEnabled(true);
		Table table = play();
		// The menu is built and searched by title, because the report item's id is not used here.
		Menu menu = new RoboMenu(table.activity);
		table.activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (app.getString(R.string.g4a_menuReport).contentEquals(menu.getItem(i).getTitle())) {
				table.activity.onOptionsItemSelected(menu.getItem(i));
			}
		}
		// The report screen is built from the intent the play activity started, after the play
		// screen is paused as it would be when covered.
		table.controller.pause();
		ReportActivity screen = Robolectric.buildActivity(ReportActivity.class,
				shadowOf(table.activity).getNextStartedActivity()).setup().get();
		((EditText) screen.findViewById(R.id.g4a_reportSummary)).setText("Robot led twice");
		((EditText) screen.findViewById(R.id.g4a_reportDetails)).setText("West led after I took the trick.");
		screen.findViewById(R.id.g4a_reportSendButton).performClick();
		assertTrue(screen.isFinishing());

		table.controller.resume();
		// The fresh server numbers its first report 1, and the toast carrying that number appears
		// after the resume.
		table.until(() -> app.getString(R.string.g4a_reportSent, 1).equals(ShadowToast.getTextOfLatestToast()));
		GameServer.Report report = server.getReport(1);
		JSONObject text = new JSONObject(report.text);
		assertEquals("Robot led twice", text.getString("summary"));
		assertEquals("West led after I took the trick.", text.getString("details"));
		// The screenshot's first four bytes are the PNG signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(report.files.get("screenshot"), 4));
		// The model file decodes back into a GameModel of the same game.
		GameModel<?, ?, ?> model = (GameModel<?, ?, ?>) ObjectCodec.deserialize(report.files.get("model"), true);
		assertEquals(table.activity.getGameMatch().getModel().getGameId(), model.getGameId());

		// Play goes on: snapshots are kept up to 2 MiB, then the oldest go, the one the report read too.
		ModelList snapshots = table.activity.getReportController().getModelList();
		int kept;
		// Captures until the size stops growing; kept is then the number of snapshots the size
		// limit allows.
		do {
			kept = snapshots.size();
			snapshots.capture(model);
		} while (snapshots.size() > kept);
		// kept more captures replace every snapshot held before, the one the report read among
		// them.
		for (int i = 0; i < kept; i++) {
			snapshots.capture(model);
		}
	}

	@Test
	public void aCrashOnTheUiThreadIsWrittenAndSentAtTheNextStart() throws Exception {
		// The server is down when the app crashes.
		serve();
		// Stopped before the crash, so the upload fails and the crash file stays.
		server.stop();
		Table table = play();
		new Handler(Looper.getMainLooper()).post(() -> {
			throw new IllegalStateException("table broke");
		});
		crash(table);
		File file = table.activity.getFileStreamPath("crash.data");
		assertTrue(file.exists());
		table.until(() -> !uploading());
		assertTrue(file.exists());

		// The activity is destroyed, and a new server is started whose first report is number 1;
		// the next launch sends the file and deletes it.
		table.controller.pause().stop().destroy();
		serve();
		Table next = Table.launch();
		next.until(() -> !file.exists());
		JSONObject text = new JSONObject(server.getReport(1).text);
		assertEquals("Crash", text.getString("category"));
		assertTrue(text.getString("details").contains("table broke"));
	}

	@Test
	public void aCrashWhoseReportCannotBeWrittenStillReachesTheDefaultHandler() throws Exception {
		serve();
		List<Throwable> passedOn = new ArrayList<Throwable>();
		// Records whatever reaches the default handler, so the test can check what the app passed
		// on.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
		Table table = play();
		// A view that cannot draw: the report's screenshot fails the same way.
		((ViewGroup) table.activity.getWindow().getDecorView()).addView(new View(table.activity) {
			@Override
			protected void onDraw(Canvas canvas) {
				throw new IllegalStateException("cannot draw", new IOException("image gone"));
			}
		});
		RuntimeException crash = crash(table);
		assertEquals(1, passedOn.size());
		// Exactly one throwable reaches the default handler, carrying the original crash as its
		// first suppressed exception.
		assertSame(crash, passedOn.get(0).getSuppressed()[0]);
	}
}
