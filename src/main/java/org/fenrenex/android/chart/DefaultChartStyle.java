/*
 * Supplies fixed paints and colors for the bar chart and looks up bar colors in PALETTES by series
 * and segment index. The index order is series, then segment, then 0 for the light pair or 1 for
 * the dark pair, then gradient start or end color. This gives four series with two segments each.
 * Background gradients use the two rows of WHITE, and text sizes scale the base size by screen
 * density.
 */
package org.fenrenex.android.chart;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

public class DefaultChartStyle implements ChartStyle {

	private final static int GREEN_DARK[][] = { { 0xff7fff00, 0xff008000 },
			{ 0xff7fff00, 0xff66cd00 } };

	private final static int GREEN_LIGHT[][] = { { 0xffcaff70, 0xff556b2f },
			{ 0xffcaff70, 0xffbcee68 } };

	private final static int ORANGE_DARK[][] = { { 0xffffff00, 0xff8b8b00 },
			{ 0xffffff00, 0xffcdcd00 } };

	private final static int ORANGE_LIGHT[][] = { { 0xffffa500, 0xff8b5a00 },
			{ 0xffffa500, 0xffcd8500 } };

	private final static int BLUE_DARK[][] = { { 0xff87ceff, 0xff4a708b },
			{ 0xff87ceff, 0xff6ca6cd } };

	private final static int GREY_DARK[][] = { { 0xff66cdaa, 0xff2f4f4f },
			{ 0xff7fffd4, 0xff66cdaa } };
	
	private final static int RED_DARK[][] = { { 0xffee6363, 0xffa52a2a },
			{ 0xffff6a6a, 0xffcd5555 } };
	
	private final static int RED_LIGHT[][] = { { 0xffffaeb9, 0xff8b5f65 },
			{ 0xffffaeb9, 0xffcd8c95 } };
	
	private final static int WHITE[][] = { { 0x7fffffff, 0x7f8b8989 },
			{ 0x7fffffff, 0x7fffffff } };
	
	/**
	 * E.g. PALETTES[1][0][1] is ORANGE_LIGHT[1], the dark pair for segment 0 of series 1.
	 */
	protected final static int[][][][] PALETTES = { 
		{ GREEN_LIGHT, GREEN_DARK },
		{ ORANGE_LIGHT, ORANGE_DARK }, 
		{ GREY_DARK, BLUE_DARK },
		{ RED_DARK, RED_LIGHT, } 
	};
	
	protected final Paint titlePaint;
	private final float density;
	protected final Paint valuePaint;
	
	public DefaultChartStyle(Context context) {
		density = context.getResources().getDisplayMetrics().density;

		// getBaseTextSize is called during construction, so an override runs before the subclass's
		// own fields are initialized.
		int size = getBaseTextSize();
		
		valuePaint = new Paint();
		valuePaint.setColor(0xffffffff);
		valuePaint.setAntiAlias(true);
		valuePaint.setTextSize(size * density);
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		
		titlePaint = new Paint();
		titlePaint.setColor(0xffffffff);
		titlePaint.setAntiAlias(true);
		titlePaint.setTextSize(size * density);
	}

	@Override
	public Paint getValuePaint(int seriesIndex, int segmentIndex) {
		Paint result = new Paint();
		// Value text takes the end color of the segment's dark pair and is right aligned.
		result.setColor(PALETTES[seriesIndex][segmentIndex][1][1]);
		result.setAntiAlias(true);
		result.setTextSize(getBaseTextSize() * density);
		result.setTextAlign(Paint.Align.RIGHT);
		return result;
	}

	@Override
	public int[] getDarkColors(int seriesIndex, int segmentIndex) {
		return PALETTES[seriesIndex][segmentIndex][1];
	}

	@Override
	public Paint getTitlePaint(int seriesIndex) {
		// The same paint object is returned for every series, so any change a caller makes to it,
		// such as text alignment, applies to all series.
		return titlePaint;
	}

	@Override
	public int[] getEndColors() {
		return WHITE[1];
	}

	@Override
	public Paint getFooterPaint(int seriesIndex) {
		Paint footerPaint = new Paint();
		footerPaint.setColor(0xff444444);
		footerPaint.setAntiAlias(true);
		footerPaint.setTextSize(14 * density);
		footerPaint.setTextAlign(Paint.Align.CENTER);
		footerPaint.setTypeface(Typeface.DEFAULT_BOLD);
		return footerPaint;
	}

	@Override
	public int[] getLightColors(int seriesIndex, int segmentIndex) {
		return PALETTES[seriesIndex][segmentIndex][0];
	}
	
	@Override
	public int[] getStartColors() {
		return WHITE[0];
	}

	protected int getBaseTextSize() {
		return 14;
	}
}
