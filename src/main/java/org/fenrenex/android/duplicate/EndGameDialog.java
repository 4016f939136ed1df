/*
 * Shows the result of a finished game and, when the account is logged in and this round has a game
 * result, lets the user flip to the duplicate contest results. While ads are shown, the close
 * button first sends the user to the store and shows a countdown until a delay supplied by the
 * application has passed. updateCloseButton reposts itself on the handler until that moment. The
 * chosen panel is kept in a static flag, so the next end-of-game dialog opens on the same one. The
 * banner created here is destroyed in onStop.
 */
package org.fenrenex.android.duplicate;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.android.AdConfig;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.ad.AdPlacement;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;

/**
 * Dialog to show the game result and (if applicable) to see a duplicate result
 * contest.
 */
public class EndGameDialog extends GameDialog implements OnClickListener {

	/** Does the user prefer to see the duplicate contest? */
	private static boolean showingDuplicate = true;

	/** Dismiss the dialog automatically after a second. */
	private static boolean autoDismiss = false;

	/**
	 * Holds the panel built by the application; the duplicate panel comes from this dialog's own
	 * layout.
	 */
	private final FrameLayout panelFrame;

	private final View gamePanel;

	private final DuplicateResultsView duplicateView;

	private final View duplicatePanel;

	private final Button closeButton;

	private final Button switchButton;

	private final G4AButton moreAppsButton;

	private final ImageButton replayButton;

	/**
	 * Stays null when ads are off or house ads are used, which is why onStop checks it.
	 */
	private AdPlacement adBanner;

	private final ImageButton infoButton;

	private final boolean showAds;

	private final long startTime;

	/**
	 * Moment from which the close button closes the dialog instead of opening the store; equal to
	 * the build time when no ads are shown, so the button offers to continue from the start.
	 */
	private final long adFreeTime;

	/**
	 * Runs both the countdown ticks and the optional auto-dismiss.
	 */
	private final Handler handler;

	public EndGameDialog(FenreNexActivity activity, MatchResult matchResult,
			Match match, int round, boolean matchOver) {
		super(activity, android.R.style.Theme_Panel);

		activity.getGameApplication().getAdManager().onGameEnded(activity);
		setContentView(R.layout.g4a_end_game_dialog);

		infoButton = (ImageButton) findViewById(R.id.g4a_infoButton);
		infoButton.setOnClickListener(this);
		panelFrame = (FrameLayout) findViewById(R.id.g4a_endGamePanelFrame);
		GameApplication application = activity.getGameApplication();
		gamePanel = application.createEndGamePanel(activity).getView();
		// Kept hidden until showGamePanel or showDuplicatePanel below decides which panel is
		// visible.
		gamePanel.setVisibility(View.GONE);
		panelFrame.addView(gamePanel);
		duplicatePanel = findViewById(R.id.g4a_endGameDuplicatePanel);
		closeButton = (Button) findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);
		moreAppsButton = (G4AButton) findViewById(R.id.g4a_moreAppsButton);
		moreAppsButton.setOnClickListener(this);
		if (!activity.getGameApplication().getAdManager().hasMoreApps()) {
			moreAppsButton.setVisibility(View.GONE);
		}

		replayButton = (ImageButton) findViewById(R.id.g4a_endGameDialogReplayButton);
		replayButton.setOnClickListener(this);

		showAds = AdConfig.shouldShowAds(activity);
		handler = new Handler();
		long now = System.currentTimeMillis();
		this.startTime = now;
		// While ads are shown, continuing is only possible after a delay
		this.adFreeTime = showAds ? startTime + application.getAdRemovalDelay() : now;

		// Needs closeButton, replayButton, handler and adFreeTime to be set already; when
		// adFreeTime lies ahead, this starts the countdown loop.
		updateButtons();

		TextView view = (TextView) findViewById(R.id.g4a_endGameDialogTitle);
		Resources resources = activity.getResources();
		ResourceHelper helper = new ResourceHelper(activity);
		if (matchOver) {
			view.setText(resources.getString(R.string.g4a_endMatchDialogTitle));
			// Overwrites the text set by updateButtons above; while a countdown runs, its next
			// tick sets the countdown text again.
			closeButton.setText(resources.getString(R.string.g4a_endGameRatings));
		} else {
			view.setText(helper.getString("g4a_endGameDialogTitle"));
		}

		switchButton = (Button) findViewById(R.id.g4a_endGameDialogSwitchButton);

		final ContestResult gameResult = matchResult.getGameResult(round);
		AccountManager accountManager = application.getAccountManager();
		// The duplicate view needs the session id of a logged-in account and a result for this
		// round.
		boolean showDuplicate = accountManager.isLoggedIn()
				&& gameResult != null;
		if (showDuplicate) {
			duplicateView = new DuplicateResultsView(activity, duplicatePanel, false,
					accountManager.getSessionId(),
					application.getPlayerNames());
			duplicateView.showResults(gameResult, match.getGameRatings(round));

			switchButton.setOnClickListener(this);
			// The short label is used whenever the switch button stays visible.
			moreAppsButton.setText(R.string.g4a_endGameDialogMoreAppsShort);

		} else {
			// Resets the shared preference, so the next dialog opens on the game panel even if
			// that round has duplicate results.
			showingDuplicate = false;
			duplicateView = null;
			switchButton.setVisibility(View.GONE);
		}

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.g4a_adContainer);

		if (showAds) {
			// With house ads no banner is created here, but the container stays visible.
			if (!AdConfig.useHouseAds) {
				adBanner = application.getAdManager().createBanner(activity, adContainer,
						application.getAdUnitPrefix() + ".endgame");
			}
		} else {
			adContainer.setVisibility(View.GONE);
		}

		// Opens on the panel the user last chose; on the very first dialog the flag starts true,
		// so duplicate results come first.
		if (showDuplicate && showingDuplicate) {
			showDuplicatePanel();
		} else {
			showGamePanel();
		}

		final Typeface typeface = application.getTypeface();
		if (typeface != null) {
			setTypeface(typeface);
		}

		// Shares the static flag with EndMatchDialog and closes the dialog 1000 ms after it is
		// built, as its close button does.
		if (autoDismiss) {
			handler.postDelayed(new Runnable() {
				public void run() {
					dismiss();
					application.onEndGameClosed();
				};
			}, 1000);
		}
	}

	public static boolean isAutoDismiss() {
		return autoDismiss;
	}

	public static void setAutoDismiss(boolean autoDismiss) {
		EndGameDialog.autoDismiss = autoDismiss;
	}

	/**
	 * INVISIBLE rather than GONE keeps the hidden panel's space in the layout; the switch also
	 * records the choice for later dialogs.
	 */
	private void showDuplicatePanel() {
		switchButton.setText(R.string.g4a_endGameDialogShowGameButton);
		gamePanel.setVisibility(View.INVISIBLE);
		duplicatePanel.setVisibility(View.VISIBLE);
		infoButton.setVisibility(View.VISIBLE);
		showingDuplicate = true;
	}

	private void showGamePanel() {
		switchButton.setText(R.string.g4a_endGameDialogShowDuplicateButton);
		gamePanel.setVisibility(View.VISIBLE);
		duplicatePanel.setVisibility(View.INVISIBLE);
		infoButton.setVisibility(View.INVISIBLE);
		showingDuplicate = false;
	}

	private void updateButtons() {
		updateCloseButton();
		updateReplayButton();
	}
	
	/**
	 * Before adFreeTime the label shows the remaining seconds rounded to the nearest whole: with
	 * 2,400 ms left, (500 + 2400) / 1000 = 2.
	 */
	private void updateCloseButton() {
		final Resources resources = getContext().getResources();
		long now = System.currentTimeMillis();
		if (now >= adFreeTime) {
			closeButton.setText(resources.getString(R.string.g4a_continueButton));
			closeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			long delta = adFreeTime - now;
			closeButton.setText(resources.getString(
					R.string.g4a_endGameDialogBuyAdRemoval,
					(500 + delta) / 1000));
			closeButton.setCompoundDrawablesWithIntrinsicBounds(
					resources.getDrawable(R.drawable.g4a_cart_ad_removal), null,
					null, null);
			
			// Ticks at most every 200 ms, or exactly at adFreeTime when less is left: with 150 ms
			// left the next tick comes after 150 ms, finds now >= adFreeTime, shows continue and
			// posts no further tick.
			final long nextCall = Math.min(200, delta);
			handler.postDelayed(new Runnable() {				
				@Override
				public void run() {
					updateButtons();
				}
			}, nextCall);
		}		
	}

	/**
	 * An available replay shows the time machine icon; otherwise a purchasable one shows it in a
	 * cart, and a click then opens the store; with neither the button is removed from the layout.
	 */
	private void updateReplayButton() {
		FenreNexActivity activity = getGameActivity();
		GameApplication application = activity.getGameApplication();
		if (activity.isReplayAvailable()) {
			replayButton.setEnabled(true);
			replayButton.setVisibility(View.VISIBLE);
			replayButton.setBackgroundResource(R.drawable.g4a_button_time_machine);
		} else if (application.canBuyTimeMachine()) {
			replayButton.setEnabled(true);
			replayButton.setVisibility(View.VISIBLE);
			replayButton
					.setBackgroundResource(R.drawable.g4a_button_time_machine_in_cart);
		} else {
			replayButton.setEnabled(false);
			replayButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void update() {
		super.update();

		// Hides the ad container once the application reports the ad_removal purchase.
		if (getGameApplication().isPurchased("ad_removal")) {
			LinearLayout adContainer = (LinearLayout) findViewById(R.id.g4a_adContainer);
			adContainer.setVisibility(View.GONE);
		}
	}

	public void onClick(View view) {
		// Every click requires the dialog's activity to be a GamePlayActivity; any other activity
		// makes this cast throw ClassCastException.
		final GamePlayActivity activity = (GamePlayActivity) getGameActivity();
		if (view == infoButton) {
			HelpDialog tipDialog = HelpDialog
					.createTipWithMessage(activity, R.string.g4a_tip_title_duplicate,
							"duplicate");
			tipDialog.show();
		} else if (view == closeButton) {
			final long now = System.currentTimeMillis();
			// Before adFreeTime the close button opens the store and logs the visit instead of
			// closing the dialog.
			if (now < adFreeTime) {				
				activity.openStore();
				GamePlayActivity.logStoreVisit("end-game");	
			} else {
				dismiss();
				// The application is told only after the dialog is gone, matching the auto-dismiss
				// path.
				activity.getGameApplication().onEndGameClosed();							
			}
		} else if (view == switchButton) {
			if (showingDuplicate) {
				showGamePanel();
			} else {
				showDuplicatePanel();
			}
		} else if (view == replayButton) {
			if (activity.isReplayAvailable()) {
				activity.replay();
			} else {
				activity.openStore();
			}
		} else if (view == moreAppsButton) {
			activity.getGameApplication().getAdManager().showMoreApps(activity);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Null when no banner was created in the constructor.
		if (adBanner != null) {
			getGameActivity().getGameApplication().getAdManager().destroyBanner(adBanner);
		}
	}

	@Override
	public String getDialogName() {
		return "EndGame";
	}

}
