/*
 * Shows a user's profile in a panel dialog. The constructor fills in the title, hides the rating
 * panel and starts a UserInfoTask, which calls back onUserInfo or onUserInfoError through the main
 * thread. onUserInfo shows the creation date and login days, rebuilds the user's ratings in an
 * in-memory store and binds them to a RatingPanel, then swaps the progress view for that panel.
 * The report button opens a confirmation alert; confirming starts a StoreCallTask, and onSuccess
 * or onFailure reports its outcome as a toast.
 */
package org.fenrenex.android.duplicate;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingInfo;
import org.fenrenex.game.rating.RatingService;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.MemoryRatingStore;
import security.principal.PrincipalImpl;

public class UserInfoDialog extends GameDialog implements View.OnClickListener,
		UserInfoTask.UserInfoListener, StoreCallTask.Callback {
	/**
	 * Passed to both UserInfoTask and StoreCallTask; the rating panel binding in onUserInfo uses
	 * the application's game id instead.
	 */
	private final int gameId;

	private final String userName;

	private final long userId;

	private final TextView titleView;

	private final TextView detailsView;

	private final LinearLayout ratingPanel;

	private final View progressView;

	private final ImageButton closeButton;

	private final G4AButton reportButton;

	/**
	 * Turns the rating type ids in the loaded UserInfo into descriptors inside onUserInfo.
	 */
	private final RatingService ratingSource;

	public UserInfoDialog(FenreNexActivity parentActivity, int gameId,
			String userName, long userId) {
		super(parentActivity, android.R.style.Theme_Panel);

		this.gameId = gameId;
		this.userName = userName;
		this.userId = userId;

		setContentView(R.layout.g4a_user_info_dialog);
		titleView = (TextView) findViewById(R.id.g4a_userInfoTitle);
		titleView.setText(userName);
		detailsView = (TextView) findViewById(R.id.g4a_userInfoUserDetails);
		// Placeholder until onUserInfo replaces it with the formatted details.
		detailsView.setText("-");
		ratingPanel = (LinearLayout) findViewById(R.id.g4a_userInfoDialogRatingPanel);
		// INVISIBLE keeps the panel's layout space while the progress view shows; onUserInfo makes
		// it visible after binding.
		ratingPanel.setVisibility(View.INVISIBLE);
		progressView = findViewById(R.id.g4a_userInfoDialogProgress);
		closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);
		reportButton = (G4AButton) findViewById(R.id.g4a_userInfoReportButton);
		reportButton.setOnClickListener(this);

		GameStoreClient service = parentActivity.getGameApplication()
				.getStoreClient();
		// onUserInfo reads ratingSource, which is assigned below; this works because the task's
		// result arrives through the main thread's message queue, which cannot run until this
		// constructor returns.
		new UserInfoTask(service, gameId, userId, this).execute();

		ratingSource = service.getRatingService();
	}

	@Override
	public void onUserInfo(UserInfo userInfo) {
		// Long date style in the default locale, applied to the account creation date.
		DateFormat format = SimpleDateFormat
				.getDateInstance(DateFormat.LONG);
		String date = format.format(userInfo.getCreation());
		// The details string takes the formatted date and the login-day count as its two format
		// arguments.
		String userDetails = getContext().getResources().getString(
				R.string.g4a_userInfoDetails, date, userInfo.getLoginDays());
		detailsView.setText(userDetails);

		RatingPanel ratingPanelAdapter = new RatingPanel(ratingPanel);
		String userName = userInfo.getDisplayName();
		// The principal id 1 matches the id passed to updateRating below, so the stored ratings
		// belong to this principal when the panel looks them up.
		PrincipalImpl user = new PrincipalImpl(1, userName, userName, userInfo
				.getCreation());
		MemoryRatingStore ratingStore = new MemoryRatingStore(true);

		// Each returned rating has its descriptor looked up and registered before the rating,
		// value and ranking are recorded against principal 1.
		for (RatingInfo ratingInfo : userInfo.getRatings()) {
			RatingDescriptor descriptor = ratingSource.getDescriptor(ratingInfo
					.getRatingTypeId());
			ratingStore.addDescriptor(descriptor);
			ratingStore.updateRating(1, descriptor, ratingInfo.getRating(),
					ratingInfo.getValue(), ratingInfo.getRanking());
		}

		// The panel is shown and the progress view hidden only after binding, so a half-filled
		// panel is never visible.
		ratingPanelAdapter.bind(user, getGameActivity().getGameApplication().getGameId(), ratingStore,
				null);
		ratingPanel.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onSuccess(String name) {
		Toast.makeText(getContext(), R.string.g4a_abuseDialogReportSucceeded,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onUserInfoError() {
		GameAlertDialog errorDialog = new GameAlertDialog(getGameActivity(), 1);
		errorDialog.setTitle(R.string.g4a_userInfoErrorTitle);
		errorDialog.setMessageRes(R.string.g4a_userInfoErrorMessage);
		errorDialog.setButtonTextRes(0, R.string.g4a_closeButton);
		// Dismissing the error alert also closes this dialog, so it does not stay open with only
		// placeholder details.
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				dismiss();
			}
		});
		errorDialog.show();
	}

	@Override
	public void onFailure(String name) {
		Toast.makeText(getContext(), R.string.g4a_abuseDialogReportFailed,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the two buttons that registered this listener.
		if (view == closeButton) {
			dismiss();
		} else if (view == reportButton) {
			GameAlertDialog dialog = new GameAlertDialog(getGameActivity(), 2);
			dialog.setTitle(R.string.g4a_abuseDialogTitle);
			dialog.setMessage(getContext().getResources().getString(
					R.string.g4a_abuseDialogMessage, userName));
			dialog.setButtonTextRes(0, R.string.g4a_abuseDialogReport);
			dialog.setButtonTextRes(1, R.string.g4a_cancelButton);
			dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int buttonNo) {
					// Index 0 is the report button set above; any other index does nothing here.
					if (buttonNo == 0) {
						reportAbuse();
					}
				}
			});

			dialog.show();
		}
	}

	/**
	 * Sends the report for userName with this dialog as the callback, so the result arrives in
	 * onSuccess or onFailure.
	 */
	void reportAbuse() {
		GameStoreClient service = getGameActivity().getGameApplication()
				.getStoreClient();
		new StoreCallTask(service, gameId, userName, "", this).execute();
	}
}
