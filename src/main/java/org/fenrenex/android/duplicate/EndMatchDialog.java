/*
 * Shows the final match result with a switch between a rating table, filled by RatingPanel from
 * the current and previous rating services, and duplicate results for the whole match. The
 * duplicate view needs only a logged-in account. Without one, the panel choice is forced to
 * ratings. The choice is a static flag, so it carries over to the next end-of-match dialog.
 * Closing, by button or by the shared auto-dismiss flag, dismisses first and then calls
 * onEndMatchClosed.
 */
package org.fenrenex.android.duplicate;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.RatingService;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import security.principal.Principal;

public class EndMatchDialog extends GameDialog implements OnClickListener {

	private final TextView matchResultView;

	private final ViewGroup ratingPanel;

	private final ViewGroup duplicatePanel;

	private final Button closeButton;

	private final Button switchButton;

	/**
	 * Static, so the last choice survives into the next dialog; it starts false, so a logged-in
	 * user first sees duplicate results.
	 */
	private static boolean showingRatings;

	private final RatingPanel ratingPanelHelper;

	private final DuplicateResultsView duplicateView;

	private final G4AButton moreAppsButton;

	public EndMatchDialog(FenreNexActivity activity, Principal principal,
			long gameTypeId, RatingService ratings, RatingService previous,
			MatchResult matchResult, Match match) {
		super(activity, android.R.style.Theme_Panel);

		setContentView(R.layout.g4a_end_match_dialog);

		GameApplication application = activity.getGameApplication();

		matchResultView = (TextView) findViewById(R.id.g4a_matchResult);
		ContestResult contestResult = matchResult.getMatchResult();

		matchResultView.setText(application.formatMatchResult(activity.getResources(),
				contestResult));

		ratingPanel = (ViewGroup) findViewById(R.id.g4a_endMatchRatingPanel);
		ratingPanelHelper = new RatingPanel(ratingPanel);
		// The table is filled once, here; principal and both rating services are not kept.
		ratingPanelHelper.bind(principal, gameTypeId, ratings, previous);
		duplicatePanel = (ViewGroup) findViewById(R.id.g4a_endMatchDuplicatePanel);
		closeButton = (Button) findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);

		moreAppsButton = (G4AButton) findViewById(R.id.g4a_moreAppsButton);
		moreAppsButton.setOnClickListener(this);
		if (!activity.getGameApplication().getAdManager().hasMoreApps()) {
			moreAppsButton.setVisibility(View.GONE);
		}

		switchButton = (Button) findViewById(R.id.g4a_endMatchDialogSwitchButton);

		AccountManager accountManager = application.getAccountManager();
		// Unlike the end-of-game dialog, no per-round result is needed: the duplicate view shows
		// the match result with the match ratings.
		boolean showDuplicate = accountManager.isLoggedIn();
		if (showDuplicate) {
			duplicateView = new DuplicateResultsView(activity,
					duplicatePanel, true, accountManager.getSessionId(),
					application.getPlayerNames());
			duplicateView.showResults(matchResult.getMatchResult(),
					match.getMatchRatings());
			switchButton.setOnClickListener(this);
			moreAppsButton.setText(R.string.g4a_endGameDialogMoreAppsShort);
		} else {
			// Forces the shared flag to ratings, so a later logged-in dialog also opens on ratings
			// until the user switches.
			showingRatings = true;
			duplicateView = null;
			switchButton.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.g4a_ratingPanelTitleLabel))
				.setText(activity.getResources().getString(
						R.string.g4a_endMatchDialogRatings));

		// Only logs a warning; the description below is still requested.
		if (application.getModel() == null) {
			System.err
					.println("NO MODEL, OPTION DESCRIPTION FALLS BACK TO DEFAULTS!");
		}

		String description = application.getOptionDescription(application.getGameOptions());
		// When the application returns null, the overview view keeps the visibility set in the
		// layout.
		if (description != null) {
			TextView help = (TextView) findViewById(R.id.g4a_optionOverview);
			help.setText(description);
			help.setVisibility(View.VISIBLE);
		}

		{
			final Typeface typeface = application.getTypeface();
			if (typeface != null) {
				setTypeface(typeface);
			}
		}

		// showDuplicate must be checked as well, since the static flag alone could ask for a
		// duplicate panel that was never filled.
		if (showDuplicate && !showingRatings) {
			showDuplicatePanel();
		} else {
			showRatingPanel();
		}

		// Uses the same auto-dismiss flag as EndGameDialog, with its own local handler; closes as
		// the close button does.
		if (EndGameDialog.isAutoDismiss()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					dismiss();
					getGameActivity().getGameApplication().onEndMatchClosed();
				};
			}, 1000);
		}
	}

	private void showDuplicatePanel() {
		ratingPanel.setVisibility(View.INVISIBLE);
		duplicatePanel.setVisibility(View.VISIBLE);
		switchButton.setText(R.string.g4a_endMatchDialogShowRatingsButton);
		showingRatings = false;
	}

	private void showRatingPanel() {
		ratingPanel.setVisibility(View.VISIBLE);
		duplicatePanel.setVisibility(View.INVISIBLE);
		switchButton.setText(R.string.g4a_endMatchDialogShowDuplicateButton);
		showingRatings = true;
	}

	public void onClick(View view) {
		if (view == switchButton) {
			if (showingRatings) {
				showDuplicatePanel();
			} else {
				showRatingPanel();
			}
		} else if (view == moreAppsButton) {
			getGameActivity().getGameApplication().getAdManager().showMoreApps(getGameActivity());
		} else if (view == closeButton) {
			// Dismisses before notifying the application, as the auto-dismiss path does.
			dismiss();
			getGameActivity().getGameApplication().onEndMatchClosed();
		}
	}

	@Override
	public String getDialogName() {
		return "EndMatch";
	}

}
