/*
 * Collects a player's problem report from two text fields and queues it through CrashReportHandler
 * with a screenshot, game state, move history and configuration. The data is read from the
 * application's play activity and its ReportController. onCreate closes at once when there is no
 * play activity; otherwise it sets up the screenshot viewer and the send button. send finishes the
 * activity whether or not queuing succeeded, and showResult posts the server's report number as a
 * toast.
 */
package org.fenrenex.android.report;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.view.ImageCanvas;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.json.jsonorg.JSONException;

/**
 * The report-a-problem screen. The player describes the problem; the report takes along one of the
 * screenshots the play screen kept (the newest; a tap on it shows the one before), the newest
 * snapshot of the current game, its moves and the settings. The report is queued, and the play
 * screen sends it when it is back.
 */
public class ReportActivity extends FenreNexActivity {

	private List<Screenshot> screenshots;

	private int shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GamePlayActivity play = getGameApplication().getPlayActivity();
		if (play == null) {
			// Restored without the play screen: there is no game to report on.
			finish();
			return;
		}
		setContentView(R.layout.g4a_report);
		screenshots = play.getReportController().getScreenshots();
		// With no screenshots this is -1, which the click handler and send treat as "no
		// screenshot".
		shown = screenshots.size() - 1;
		final ImageCanvas canvas = (ImageCanvas) findViewById(R.id.g4a_reportScreenshot);
		if (shown >= 0) {
			showScreenshot(canvas);
		}
		canvas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shown >= 0) {
					// Steps back one and wraps to the newest screenshot: with 3 screenshots, 2
					// becomes (2+3-1)%3 = 1, and 0 becomes 2. Adding the size first keeps the
					// operand non-negative, since Java's % keeps the sign of the left side.
					shown = (shown + screenshots.size() - 1) % screenshots.size();
					showScreenshot(canvas);
				}
			}
		});
		findViewById(R.id.g4a_reportSendButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void showScreenshot(ImageCanvas canvas) {
		byte[] data = screenshots.get(shown).getData();
		canvas.setImage(BitmapFactory.decodeByteArray(data, 0, data.length));
		canvas.invalidate();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	private void send() {
		GameApplication application = getGameApplication();
		ReportController controller = application.getPlayActivity().getReportController();
		ModelList models = controller.getModelList();
		// Uses the newest model in the list, falling back to the controller's model; that may be
		// null, in which case an empty GameSeed is sent.
		GameModel model = models.isEmpty() ? controller.getModel() : models.get(models.size() - 1);
		try {
			CrashReportHandler.queueReport(this,
					CrashReportHandler.buildReport(this, "Problem", text(R.id.g4a_reportSummary),
							text(R.id.g4a_reportDetails)),
					shown >= 0 ? screenshots.get(shown).getData() : new byte[0],
					model == null ? new GameSeed() : GameSeed.fromModel(model), model,
					application.getMoveHistory(), application.getConfiguration().toByteArray());
		} catch (JSONException ex) {
			// If the report can't be built, nothing is queued, yet the activity still finishes
			// below.
			ex.printStackTrace();
		}
		finish();
	}

	/**
	 * Tells the player the number of the report the server received. Called on the thread that
	 * sent it.
	 */
	static void showResult(final FenreNexActivity activity, final int reportId) {
		// The toast is posted to the UI thread because the caller runs on the sending thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, activity.getString(R.string.g4a_reportSent, reportId),
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
