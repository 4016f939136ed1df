/*
 * Fills a ratings table inside a given panel, with one row for each rating descriptor of the game
 * type. Each row holds the rating name and value and, when a previous RatingService is given, the
 * change since then. For principals with a positive id it also shows the placing and its change.
 * Ratings arrive scaled by one million and are divided back to floats before being formatted with
 * the descriptor's format string. bind appends its rows without clearing the list first.
 */
package org.fenrenex.android.duplicate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.fenrenex.android.R;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingDescriptor.Flag;
import org.fenrenex.game.rating.RatingService;
import security.principal.Principal;

public class RatingPanel {
	private final ViewGroup parentPanel;

	private final ViewGroup ratingList;

	private final TextView matchCountView;

	public RatingPanel(ViewGroup parentPanel) {
		this.parentPanel = parentPanel;
		ratingList = (ViewGroup) parentPanel
				.findViewById(R.id.g4a_ratingPanelRatingList);
		matchCountView = (TextView) parentPanel
				.findViewById(R.id.g4a_ratingPanelMatchCount);
	}

	/**
	 * With previous placings present, a lower placing number counts as better: moving from 7 to 4
	 * gives iDiff -3, shown as "-3" in green, and moving from 4 to 7 shows "+3" in red. Below the
	 * descriptor's minimum the place reads "<" plus the minimum, for example "<5", with an empty
	 * change.
	 */
	private void addDiffCells(LinearLayout row, RatingDescriptor ratingDesc,
			Map<Long, Integer> placings, Map<Long, Integer> previousPlacings,
			int matchCount) {
		String rDiff = "-";
		String rPlace = "-";
		int diffColor = Color.WHITE;
		// The reddish place colour survives only in the below-minimum branch; every other branch
		// resets it to white.
		int placeColor = 0xFFFF6666;

		if (matchCount < ratingDesc.getMinimumMatches()) {
			rPlace = "<" + ratingDesc.getMinimumMatches();
			rDiff = "";
		} else {
			long rt = ratingDesc.getRatingTypeId();

			Integer placing = placings.get(rt);

			if (placing == null) {
				rPlace = "-";
			} else {
				rPlace = placing.toString();
			}

			if (previousPlacings != null) {
				Integer oldPlacing = previousPlacings.get(rt);

				if (oldPlacing == null || placing == null) {
					placeColor = Color.WHITE;
				} else {
					int iDiff = placing.intValue() - oldPlacing.intValue();

					if (iDiff < 0) {
						rDiff = String.valueOf(iDiff);
						diffColor = 0xFF66FF66;
						placeColor = Color.WHITE;
					} else if (iDiff != 0) {
						rDiff = "+" + iDiff;
						diffColor = 0xFFFF6666;
						placeColor = Color.WHITE;
					} else {
						rDiff = "";
						placeColor = Color.WHITE;
					}
				}
			} else {
				rDiff = "";
				placeColor = Color.WHITE;
			}
		}

		row.addView(createTextView(rPlace, .1f, Gravity.CENTER, placeColor));
		if (previousPlacings != null) {
			row.addView(createTextView(rDiff, .1f, Gravity.CENTER, diffColor));
		}
	}

	private View createCell(String text, float relWeight, int gravity) {
		return createTextView(text, relWeight, gravity, Color.WHITE);
	}

	private View createTextView(String text, float relWeight, int gravity,
			int color) {
		TextView view = new TextView(ratingList.getContext());
		// Width 0 with a weight lets the row share its width by weight: name .32, rating .17,
		// rating change .17, place .1 and place change .1.
		view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,
				relWeight));
		view.setGravity(gravity);
		view.setTextColor(color);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, parentPanel
				.getResources().getDimension(R.dimen.g4a_ratingTextSize));
		return view;
	}

	/**
	 * Determines the color of the rating change, depending on whether the
	 * rating is ascending.
	 */
	private int diffColor(RatingDescriptor rd, float r, float v) {
		int c;
		// Only the sign of r decides; v is not used. With RATING_ASCENDING an increase is red and
		// a decrease green; without it the reverse, and no change is white.
		if (r > 0) {
			c = rd.hasFlag(RatingDescriptor.Flag.RATING_ASCENDING) ? 0xFFFF6666
					: 0xFF66FF66;
		} else if (r < 0) {
			c = rd.hasFlag(RatingDescriptor.Flag.RATING_ASCENDING) ? 0xFF66FF66
					: 0xFFFF6666;
		} else {
			c = Color.WHITE;
		}
		return c;
	}

	/**
	 * matchCount is the player's own match count. The not-reached label shows when any descriptor
	 * needs more matches than that; otherwise it is hidden.
	 */
	private void updateMatchCount(RatingService ratings, long gameTypeId,
			int matchCount) {
		boolean belowMinimum = false;
		List<RatingDescriptor> descriptors = ratings.getDescriptors(gameTypeId);
		{
			for (RatingDescriptor d : descriptors) {
				if (d.getMinimumMatches() > matchCount) {
					belowMinimum = true;
					break;
				}
			}
		}

		Resources resources = parentPanel.getResources();

		if (belowMinimum) {
			String matchCountLabel = resources.getString(
					R.string.g4a_ratingPanelMatchCountNotReached, matchCount);
			matchCountView.setText(matchCountLabel);
		} else {
			// Hidden once every minimum is met; bind also hides it for principals with a
			// non-positive id.
			matchCountView.setVisibility(View.GONE);
		}

	}

	public void bind(Principal principal, long gameTypeId,
			RatingService ratings, RatingService previous) {
		int matchCount = ratings.getMatchCount(gameTypeId, principal);
		updateMatchCount(ratings, gameTypeId, matchCount);
		// A principal id of zero or less gets no placing columns and no match count; addDiffCells
		// is skipped for such ids further down.
		if (principal.getId() <= 0) {
			TextView place = (TextView) parentPanel
					.findViewById(R.id.g4a_ratingPanelColRanking);
			place.setVisibility(View.GONE);
			TextView placeDiff = (TextView) parentPanel
					.findViewById(R.id.g4a_ratingPanelColRankingDiff);
			placeDiff.setVisibility(View.GONE);
			matchCountView.setVisibility(View.GONE);
		}
		// Without a previous service both change headers are hidden; the null checks let layouts
		// without these columns work too.
		if (previous == null) {
			TextView ratingDiff = (TextView) parentPanel
					.findViewById(R.id.g4a_ratingPanelColRatingDiff);
			if (ratingDiff != null) {
				ratingDiff.setVisibility(View.GONE);
			}
			TextView placeDiff = (TextView) parentPanel
					.findViewById(R.id.g4a_ratingPanelColRankingDiff);
			if (placeDiff != null) {
				placeDiff.setVisibility(View.GONE);
			}
		}

		Context context = ratingList.getContext();

		Map<Long, Rating> ratingMap = ratings.getRatingMap(gameTypeId,
				principal, true);
		Map<Long, Rating> previousRatingMap = previous == null ? null : previous
				.getRatingMap(gameTypeId, principal, true);

		Map<Long, Integer> placings = ratings.getPlacings(gameTypeId, principal);
		Map<Long, Integer> previousPlacings = previous == null ? null : previous
				.getPlacings(gameTypeId, principal);

		ResourceHelper helper = new ResourceHelper(context);
		boolean first = true;
		List<RatingDescriptor> descriptors = ratings.getDescriptors(gameTypeId);
		// Rows follow the order of the descriptor list, each preceded by a divider except the
		// first.
		for (RatingDescriptor rd : descriptors) {
			if (first) {
				first = false;
			} else {
				TextView divider = new TextView(context);
				divider.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, helper.toPixels(1)));
				divider.setBackgroundResource(R.drawable.g4a_rating_row_divider);
				int dp = helper.toPixels(3);
				divider.setPadding(0, dp, 0, dp);
				ratingList.addView(divider);
			}

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));

			// The label comes from a string resource named "g4a_rating" followed by the rating
			// name.
			row.addView(createCell(
					helper.getString("g4a_rating" + rd.getRatingName()), .32f,
					Gravity.LEFT));

			long rt = rd.getRatingTypeId();
			// Every descriptor needs an entry in ratingMap; a missing one leaves r null and the
			// next lines throw NullPointerException.
			Rating r = ratingMap.get(rt);

			String fmt = rd.getFormat();
			// Undoes the scaling by 1E6: a stored 1,523,000,000 becomes 1523.0.
			float currentRating = r.getRating() / 1E6f;
			float currentValue = r.getValue() / 1E6f;

			// A negative rating on a POSITIVE descriptor is shown as "-", and then no change is
			// computed.
			String rating = currentRating < 0 && rd.getFlags().contains(Flag.POSITIVE) ? "-"
					: String.format(fmt, currentRating, currentValue);
			row.addView(createCell(rating, .17f, Gravity.CENTER));

			if (previous != null) {
				String ratingDiff = "-";
				int diffColor = Color.WHITE;

				Rating previousRating = previousRatingMap.get(rt);
				if (!rating.equals("-")) {
					float diffR = 0;
					float diffV = 0;
					// With no previous rating, the change is measured from the descriptor's
					// initial rating and value.
					if (previousRating == null) {
						diffR = currentRating - rd.getInitialRating() / 1E6f;
						diffV = currentValue - rd.getInitialValue() / 1E6f;
					} else {
						diffR = currentRating - previousRating.getRating() / 1E6f;
						diffV = currentValue - previousRating.getValue() / 1E6f;
					}

					ratingDiff = String.format(fmt, diffR, diffV);
					// A rise gets an explicit "+", as does an unchanged rating whose value rose; a
					// negative difference already carries its own minus sign from the format.
					if (diffR > 0 || (diffR == 0 && diffV > 0)) {
						ratingDiff = "+" + ratingDiff;
					}
					diffColor = diffColor(rd, diffR, diffV);
				}
				row.addView(createTextView(ratingDiff, .17f, Gravity.CENTER,
						diffColor));
			}

			if (principal.getId() > 0) {
				addDiffCells(row, rd, placings, previousPlacings, matchCount);
			}

			ratingList.addView(row);
		}
	}

}
