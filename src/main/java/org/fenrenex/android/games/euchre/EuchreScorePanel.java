/*
 * Shows Euchre scores as a bar chart inside a vertical layout. The panel acts as the chart's data
 * source, so every value is read from the game model when the chart asks for it. Each of the two
 * series is split into the points scored before the hand and the points won in this hand. The
 * match total is shown as the label on the second item, and the hand gain is shown as the footer.
 */
package org.fenrenex.android.games.euchre;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.chart.BarChartView;
import org.fenrenex.android.chart.ChartData;
import org.fenrenex.android.chart.DefaultChartStyle;
import org.fenrenex.android.games.euchre.prod.R;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.games.card.euchre.model.EuchreModel;

public class EuchreScorePanel implements ViewProvider, ChartData {
	private final LinearLayout	layout;

	private final BarChartView	scoreView;

	private final EuchreModel	model;

	public EuchreScorePanel(FenreNexActivity activity) {
		model = (EuchreModel) activity.getGameApplication().getModel();

		layout = new LinearLayout(activity);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		scoreView = new BarChartView(activity);
		scoreView.setStyle(new DefaultChartStyle(activity));
		scoreView.setData(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1f);
		// Ten units are converted to pixels; the chart is inset by four of these on the left and
		// three on the right.
		int margin = ResourceHelper.dimensionToPixels(activity.getResources(), 10);
		layoutParams.leftMargin = margin * 4;
		layoutParams.rightMargin = margin * 3;
		scoreView.setLayoutParams(layoutParams);
		layout.addView(scoreView);
	}

	// ------------------------------------------------------------------------
	// ViewProvider
	// ------------------------------------------------------------------------

	@Override
	public View getView() {
		return layout;
	}

	// ------------------------------------------------------------------------
	// ChartData
	// ------------------------------------------------------------------------

	/**
	 * There are two series: player and opponent scores.
	 */
	@Override
	public int getSeriesCount() {
		return 2;
	}

	/**
	 * There are two items in each series: earlier match points and hand points.
	 */
	@Override
	public int getItemCount(int series) {
		return 2;
	}

	@Override
	public float getMaxValue() {
		// The value axis is fixed at 10 regardless of the scores.
		return 10f;
	}

	@Override
	public String getFooter(int series) {
		// The footer shows the hand gain with a plus sign, such as "+2".
		StringBuilder builder = new StringBuilder();
		builder.append('+');
		builder.append(String.valueOf(model.getHandScore(series)));
		return builder.toString();
	}

	@Override
	public String getTitle(int series) {
		switch (series) {
		case 0:
			return layout.getContext().getResources().getString(R.string.you);
		case 1:
			return layout.getContext().getResources().getString(R.string.opponents);
		default:
			// Only the two series from getSeriesCount exist; any other index throws.
			throw new RuntimeException(String.valueOf(series));
		}
	}

	@Override
	public String getLabel(int series, int item) {
		// Only the second bar is labelled, and its label is the full match score, since that bar
		// sits on top of the earlier points.
		if (item == 1) {
			int matchScore = model.getMatchScore(series);
			return String.valueOf(matchScore);
		}
		return null;
	}

	@Override
	public float getValue(int series, int item) {
		// Item 0 is the match score minus the hand score. With a match score of 7 and a hand score
		// of 2, the bars are 5 and 2 and stack to 7.
		int handScore = model.getHandScore(series);
		switch (item) {
		case 0:
			return model.getMatchScore(series) - handScore;
		default:
			return handScore;
		}
	}
}
