/*
 * Shows the player's ratings table in a standalone dialog, using RatingPanel, plus the description
 * of the current game options when the application has one. Closing it only dismisses the dialog,
 * with no callback to the application.
 */
package org.fenrenex.android.duplicate;

import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.game.rating.RatingService;
import security.principal.Principal;

public class RatingDialog extends GameDialog implements OnClickListener {

	private final RatingPanel ratingPanel;

	private final ImageButton closeButton;

	public RatingDialog(FenreNexActivity activity, Principal principal,
			long gameTypeId, RatingService ratings, RatingService previous) {
		super(activity, android.R.style.Theme_Panel);

		setContentView(R.layout.g4a_rating_dialog);

		LinearLayout ratingPanelLayout = (LinearLayout) findViewById(R.id.g4a_ratingDialogRatingPanel);
		ratingPanel = new RatingPanel(ratingPanelLayout);
		// previous may be null; RatingPanel then hides both change columns and shows no change
		// values.
		ratingPanel.bind(principal, gameTypeId, ratings, previous);
		closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);

		GameApplication application = activity.getGameApplication();
		String description = application.getOptionDescription(application.getGameOptions());
		// With no description, the overview view keeps the visibility set in the layout.
		if (description != null) {
			TextView help = (TextView) findViewById(R.id.g4a_optionOverview);
			help.setText(description);
			help.setVisibility(View.VISIBLE);
		}

		// Applied only when the application supplies a typeface; otherwise the layout's fonts
		// stay.
		final Typeface typeface = activity.getGameApplication().getTypeface();
		if (typeface != null) {
			setTypeface(typeface);
		}
	}

	public void onClick(View view) {
		if (view == closeButton) {
			dismiss();
		}
	}


	@Override
	public String getDialogName() {
		return "Rating";
	}

}
