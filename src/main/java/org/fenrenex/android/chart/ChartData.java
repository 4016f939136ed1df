/*
 * Supplies series, their stacked item values, labels, titles and footers, and the shared scale
 * maximum.
 */
package org.fenrenex.android.chart;

public interface ChartData {

	int getSeriesCount();

	String getLabel(int seriesIndex, int index);

	int getItemCount(int index);

	String getTitle(int index);

	String getFooter(int index);

	float getValue(int index, int stackIndex);

	float getMaxValue();

}
