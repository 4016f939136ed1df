/*
 * Supplies the paints for titles, values and footers and the two-color gradient pairs for
 * backgrounds and for each series and segment.
 */
package org.fenrenex.android.chart;

import android.graphics.Paint;

public interface ChartStyle {

	Paint getValuePaint(int seriesIndex, int segmentIndex);

	int[] getDarkColors(int seriesIndex, int segmentIndex);

	Paint getTitlePaint(int seriesIndex);

	int[] getEndColors();

	Paint getFooterPaint(int seriesIndex);

	int[] getLightColors(int seriesIndex, int segmentIndex);

	int[] getStartColors();

}
