/*
 * Catches uncaught exceptions from game threads, records each crash with account, device and
 * game-state details in a private file, and sends it to the game store on a background thread.
 * buildReport assembles the JSON. writeReport serializes it together with the screenshot, seed,
 * model, move history and configuration into one object stream. submitReport reads that stream
 * back in the same order, drops files older than three days and deletes a file once the server
 * returns a positive id. Crash and automatic reports use fixed file names, while queueReport keeps
 * up to five numbered files that submitPendingReports sends later.
 */
package org.fenrenex.android.report;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.List;
import java.util.UUID;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;
import org.fenrenex.json.jsonorg.JSONTokener;
import org.fenrenex.logging.LogLevel;
import security.principal.PrincipalImpl;

public class CrashReportHandler implements UncaughtExceptionHandler {

	/**
	 * Source of the application, screenshots and the onCrash callback; fixed for the handler's
	 * lifetime.
	 */
	private final GamePlayActivity activity;

	private final UncaughtExceptionHandler defaultHandler;

	public CrashReportHandler(GamePlayActivity activity) {
		this.activity = activity;
		// Whatever default handler is installed when this object is built receives every crash
		// after the report is written, so normal crash handling still runs. There may be none
		// (a plain JVM has none).
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Takes the user name from the signed-in principal, else the stored login name, else the first
	 * device account, else leaves it empty. Every call gets a fresh random uuid, which queueReport
	 * reads back only to label its log line. Any JSONException from put reaches the caller.
	 */
	static JSONObject buildReport(FenreNexActivity activity,
			String category, String summary, String details)
			throws JSONException {
		JSONObject report = new JSONObject();
		GameApplication application = activity.getGameApplication();
		AccountManager accountManager = application.getAccountManager();
		String userName = "";
		String displayName = "";
		String email = "";
		if (accountManager.isLoggedIn()) {
			PrincipalImpl principal = accountManager.getPrincipal();
			userName = principal.getName();
			email = principal.getEmail();
		} else if (accountManager.getLoginName() != null) {
			userName = accountManager.getLoginName();
		} else {
			List<String> accountNames = accountManager.getAccountNames();
			if (!accountNames.isEmpty()) {
				userName = accountNames.get(0);
			}
		}

		report.put("version", getVersionName(activity));
		report.put("uuid", UUID.randomUUID().toString());
		report.put("category", category);
		report.put("name", userName);
		report.put("displayName", displayName);
		report.put("email", email);
		report.put("summary", summary);
		GameOptions gameOptions = application.getGameOptions();
		// String concatenation turns a null variant name into the text "null"; only missing
		// options give "".
		final String variantCode = gameOptions != null ? "" + gameOptions.getVariantName() : "";
		report.put("variant", variantCode);
		// Creation time in epoch milliseconds, separate from the timestamp writeReport puts at the
		// head of the file.
		report.put("creation", System.currentTimeMillis());
		report.put("package", activity.getPackageName());
		report.put("os", System.getProperty("os.version"));
		report.put("sdk", "" + android.os.Build.VERSION.SDK_INT);
		report.put("device", android.os.Build.DEVICE);
		report.put("model", android.os.Build.MODEL);
		report.put("product", android.os.Build.PRODUCT);
		report.put("details", details);
		return report;
	}

	/**
	 * Returns the manifest version name. Any failure, such as an unknown package, is printed and
	 * yields "0" instead of propagating.
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			return packageInfo.versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "0";
		}
	}

	/**
	 * Scans the slots report.data-0 to report.data-4 and writes to the first slot whose file does
	 * not exist. A failed write moves on to the next free slot. When all five exist the report is
	 * dropped, so at most five wait for submitPendingReports.
	 */
	public static void queueReport(Activity activity, JSONObject report,
			byte[] screenshot, GameSeed seed, GameModel model,
			List<List<PlayerMove>> replayMoves, byte[] config) {
		String uuid;
		try {
			uuid = report.getString("uuid");
		} catch (JSONException ex) {
			ex.printStackTrace();
			uuid = "?";
		}
		System.err.println("queueing report: " + uuid);

		for (int i = 0; i < 5; i++) {
			String fileName = "report.data-" + i;
			if (!activity.getFileStreamPath(fileName).exists()) {
				try {
					writeReport(activity, fileName, report, screenshot, seed,
							model, replayMoves, config);
					return;
				} catch (IOException ex) {
					System.err.println("COULD NOT SAVE REPORT " + fileName);
					ex.printStackTrace();
				}
			}
		}
		System.err.println("REPORT QUEUE FULL! DISCARDING REPORT.");
	}

	/**
	 * The field order here is the file format. submitReport reads the same seven items in this
	 * order, so both must change together. MODE_PRIVATE replaces any existing file of that name.
	 * An object that is not Serializable makes writeObject throw an IOException.
	 */
	private static void writeReport(Activity activity, String fileName,
			JSONObject report, byte[] screenshot, GameSeed seed,
			GameModel model, List<List<PlayerMove>> replayMoves, byte[] config)
			throws IOException {
		try (FileOutputStream fos = activity.openFileOutput(fileName,
				Activity.MODE_PRIVATE)) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeLong(System.currentTimeMillis());
			oos.writeObject(report.toString());
			oos.writeObject(screenshot);
			oos.writeObject(seed);
			oos.writeObject(model);
			oos.writeObject(replayMoves);
			oos.writeObject(config);
			oos.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static void submitReport(final FenreNexActivity activity,
			final String fileName, final boolean showResult) {
		// Any failure while reading, parsing or casting falls to the outer catch, which deletes
		// the file.
		try (FileInputStream fis = activity.openFileInput(fileName)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			long creationTimestamp = ois.readLong();
			String reportString = (String) ois.readObject();
			final JSONObject report = (JSONObject) new JSONTokener(
					reportString).nextValue();
			final byte[] screenshot = (byte[]) ois.readObject();
			final GameSeed seed = (GameSeed) ois.readObject();
			final GameModel model = (GameModel) ois.readObject();
			final List<List<PlayerMove>> replayMoves = (List<List<PlayerMove>>) ois
					.readObject();
			final byte[] config = (byte[]) ois.readObject();
			ois.close();

			long time = System.currentTimeMillis();
			long age = time - creationTimestamp;
			// The limit is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. A report written four days
			// earlier has an age of about 345,600,000 ms and is deleted unsent.
			if (age > 3L * 24L * 60L * 60L * 1000L) {
				// 3 days
				activity.deleteFile(fileName);
				return;
			}
			final GameStoreClient client = activity
					.getGameApplication().getStoreClient();
			// Sending runs off the calling thread. The file is deleted only when the returned id
			// is positive, so a zero id or an exception leaves it for a later submitPendingReports
			// call.
			new Thread("CrashReport") {
				@Override
				public void run() {
					try {
						int id = client.submitReport(
								report, screenshot, seed, model,
								replayMoves, config);
						if (id > 0) {
							System.err.println("REPORT " + fileName
									+ " SUBMITTED SUCCESSFULLY");
							activity.deleteFile(fileName);
							// Only reports queued through queueReport are sent with showResult, so
							// only they display the returned id.
							if (showResult) {
								ReportActivity.showResult(activity, id);
							}
						}
					} catch (Exception ex) {
						System.err.println("REPORT SUBMIT " + fileName
								+ " FAILED: " + ex.getMessage());
						ex.printStackTrace();
					}
				}

			}.start();

		} catch (Exception ex) {
			// An unreadable file is removed so it is not retried on every start.
			System.err.println("COULD NOT SUBMIT REPORT " + fileName
					+ ", GIVING UP:");
			ex.printStackTrace();
			activity.deleteFile(fileName);
		}
	}

	/**
	 * Gathers the report, screenshot and game state on the caller's thread, then writes and
	 * submits auto.data on a new thread. A later automatic report overwrites auto.data whether or
	 * not the earlier one was sent. JSON errors are only printed.
	 */
	public static void reportAutomatically(final FenreNexActivity activity,
			String category, String summary, String details) {
		try {
			final JSONObject report = buildReport(activity, category, summary,
					details);

			Screenshot screenshot = activity.takeScreenshot(2);
			// An empty array stands in for a missing screenshot, so the stream still holds all
			// seven items.
			final byte[] screenshotData = screenshot == null ? new byte[0] : screenshot.getData();

			GameApplication application = activity
					.getGameApplication();
			final GameModel model = application.getModel();
			// Without a model, an empty GameSeed is written while the model itself is written as
			// null.
			final GameSeed seed = model == null ? new GameSeed() : GameSeed.fromModel(model);
			final List<List<PlayerMove>> replayMoves = application
					.getMoveHistory();
			final byte[] config = application.getConfiguration().toByteArray();

			new Thread() {
				@Override
				public void run() {
					try {
						writeReport(activity, "auto.data", report,
								screenshotData, seed, model, replayMoves, config);
						submitReport(activity, "auto.data", false);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}.start();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the crashing thread, so crash.data is on disk before the default handler runs. Only
	 * the send is moved to another thread. If that thread is cut short, the file stays for
	 * submitPendingReports.
	 */
	private void handleCrash(Thread thread, Throwable ex) throws IOException,
			JSONException {
		String message = ex.getMessage();
		// A null exception message yields the text "...: null".
		String summary = "Automatic report after crash: " + message;
		StringWriter s = new StringWriter();
		PrintWriter pw = new PrintWriter(s);
		ex.printStackTrace(pw);
		pw.close();
		String details = s.toString();
		JSONObject report = buildReport(activity, "Crash", summary, details);
		Screenshot screenshot = activity.takeScreenshot(2);
		final byte[] screenshotData = screenshot == null ? new byte[0] : screenshot.getData();

		GameApplication application = activity.getGameApplication();
		GameModel model = application.getModel();
		GameSeed seed = new GameSeed();
		if (model != null) {
			seed = GameSeed.fromModel(model);
		}
		List<List<PlayerMove>> replayMoves = application.getMoveHistory();
		byte[] config = application.getConfiguration().toByteArray();

		writeReport(activity, "crash.data", report, screenshotData, seed, model,
				replayMoves, config);

		submitReport(activity, "crash.data", false);

		System.err.println("DETAILS: " + details);
		// onCrash is called only in development mode or when the stack trace mentions
		// org.fenrenex.
		if (application.isDevelopmentMode() || details.contains("org.fenrenex")) {
			activity.onCrash();
		}
	}

	/**
	 * crash.data is sent without showing a result, while queued reports show theirs. auto.data is
	 * not resent from here.
	 */
	public void submitPendingReports() {
		if (activity.getFileStreamPath("crash.data").exists()) {
			submitReport(activity, "crash.data", false);
		}

		for (int i = 0; i < 5; i++) {
			String fileName = "report.data-" + i;
			if (activity.getFileStreamPath(fileName).exists()) {
				submitReport(activity, fileName, true);
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String name = thread.getName();
		// Exceptions from AdWorker threads are only logged. They are neither reported nor passed
		// to the default handler.
		if (name.startsWith("AdWorker")) {
			Log.w("ADMOB", "AdWorker thread thrown an exception.", ex);
			return;
		}
		System.err.println("uncaughtException: " + ex.getMessage());
		try {
			// A failure here or in handleCrash goes to the catch below, which still forwards to
			// the default handler.
			activity.getGameApplication().getLogger().log(LogLevel.FATAL,
					"Uncaught exception", ex);
			handleCrash(thread, ex);
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
		} catch (Exception ex2) {
			// The original crash is attached as suppressed (ex2 may already have a cause, which
			// initCause cannot replace) so the default handler still sees it.
			ex2.addSuppressed(ex);
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex2);
			}
		}
	}
}
