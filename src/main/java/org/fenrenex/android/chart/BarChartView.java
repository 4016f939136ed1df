/*
 * Draws one stacked, rounded bar per series from a ChartData source, colored by a ChartStyle,
 * straight onto the canvas. onDraw does nothing until both setData and setStyle have been called.
 * It then splits the view into equal slots and passes each series to drawHorizontalBar or
 * drawVerticalBar, depending on the vertical flag. Each bar is a rounded background, then for each
 * item a light segment from the previous end to the new end plus a dark cap at the new end, scaled
 * by the running item total against getMaxValue. Vertical bars also place labels, a footer and a
 * title.
 */
package org.fenrenex.android.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.LinearLayout;

public class BarChartView extends LinearLayout {

	private ChartData data;
	private ChartStyle style;
	private boolean vertical;
	private boolean showZeroValues;

	public BarChartView(Context context) {
		super(context);
		// A ViewGroup skips onDraw by default, so without clearing this flag the chart would never
		// paint.
		setWillNotDraw(false);
	}

	/**
	 * Child views are never positioned; the chart is only what onDraw paints.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	private void drawHorizontalBar(Canvas canvas, int seriesIndex,
			int seriesY, int segmentHeight) {
		// The bar takes two thirds of the slot height, centered on seriesY; e.g. segmentHeight 90
		// gives h 60, oy 30, y = seriesY - 30 and corner radius r 15.
		int h = 2 * segmentHeight / 3;
		int oy = h / 2;
		int y = seriesY - oy;
		int itemCount = data.getItemCount(seriesIndex);

		int width = getWidth();
		int x2 = width - 10;

		int r = h / 4;
		// Usable length between the end caps. E.g. width 300 gives x2 290 and
		// barLength = 290 - 10 - 30 = 250.
		int barLength = x2 - 10 - (2 * r);

		float maxValue = data.getMaxValue();

		int startX = 10 + r;
		int px = startX;
		float value = 0;
		RectF box = new RectF(10, y, x2, y + h);
		Paint sp = createSegmentPaint(seriesIndex, itemCount, true, 0, y, 0, y + h);
		canvas.drawRoundRect(box, r, oy, sp);
		for (int i = 0; i < itemCount; ++i) {
			float itemValue = data.getValue(seriesIndex, i);
			value += itemValue;
			// Values accumulate, so x marks the end of all segments so far. E.g. half of maxValue
			// with barLength 250 gives x = 25 + 125 = 150.
			int x = startX + (int) (barLength * value / maxValue);
			// The light piece spans the previous end px to the new end x, widened by r on both
			// sides so its rounded ends overlap its neighbors; the dark piece after it is a
			// 2r-wide cap centered on x.
			RectF light = new RectF(px - r, y, x + r, y + h);
			Paint p = createSegmentPaint(seriesIndex, i, true, 0, y, 0, y + h);
			canvas.drawRoundRect(light, r, oy, p);

			RectF dark = new RectF(x - r, y, x + r, y + h);
			Paint q = createSegmentPaint(seriesIndex, i, false, 0, y, 0, y + h);
			canvas.drawRoundRect(dark, r, oy, q);

			px = x;
		}

		RectF box2 = new RectF(x2 - 2 * r, y, x2, y + h);
		Paint sq = createSegmentPaint(seriesIndex, itemCount, false, 0, y, 0, y
				+ h);
		canvas.drawRoundRect(box2, r, oy, sq);
	}
	
	private void drawVerticalBar(Canvas canvas, int seriesIndex, int seriesX,
			int segmentWidth) {
		// The bar takes 55 percent of the slot width, centered on seriesX; e.g. segmentWidth 200
		// gives w 110, ox 55 and r 27.
		int w = 55 * segmentWidth / 100;
		int ox = w / 2;
		int x = seriesX - ox;
		int itemCount = data.getItemCount(seriesIndex);

		int height = getHeight();
		
		Paint textPaint = style.getTitlePaint(seriesIndex);
		FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Ascent is negative, so barBottom sits one text line plus 2 pixels above the view bottom,
		// where the title is drawn.
		int barBottom = (int) fontMetrics.ascent + height - (int) fontMetrics.descent - 2;
		int y2 = 0 + barBottom / 8;
		
		int r = w / 4;
		int barLength = barBottom - y2 - (2 * r);

		float maxValue = data.getMaxValue();

		int py = barBottom - r;
		int startY = py;
		float value = 0;
		RectF box = new RectF(x, y2, x + w, barBottom);
		Paint sp = createGradientPaint(true, x, y2, x + w, y2);
		canvas.drawRoundRect(box, ox, r, sp);
		for (int i = 0; i < itemCount; ++i) {
			float itemValue = data.getValue(seriesIndex, i);
			value += itemValue;
			// The running total is scaled upward from startY; e.g. barLength 300 and a running
			// total of a third of maxValue put y 100 pixels above startY.
			int y = startY - (int) (barLength * value / maxValue);
			RectF light = new RectF(x, y - r, x + w, py + r);
			Paint p = createSegmentPaint(seriesIndex, i, true, x, y2, x + w, y2);
			// After the first item, zero-valued items are not painted unless showZeroValues is
			// set, but their labels are still drawn.
			if (i == 0 || itemValue != 0 || showZeroValues)
				canvas.drawRoundRect(light, ox, r, p);

			RectF dark = new RectF(x, y - r, x + w, y + r);
			Paint q = createSegmentPaint(seriesIndex, i, false, x, y2, x + w, y2);
			if (i == 0 || itemValue != 0 || showZeroValues)
				canvas.drawRoundRect(dark, ox, r, q);

			String label = data.getLabel(seriesIndex, i);
			Paint labelPaint = style.getValuePaint(seriesIndex, i);
			drawLabel(canvas, label, seriesX, segmentWidth, w, y, py, labelPaint);

			if (i == itemCount - 1) {
				label = data.getFooter(seriesIndex);
				labelPaint = style.getFooterPaint(seriesIndex);
				drawLabel(canvas, label, seriesX, segmentWidth, w, y, py, labelPaint);
			}
			
			py = y;
		}

		RectF box2 = new RectF(x, y2, x + w, y2 + 2 * r);
		Paint sq = createGradientPaint(false, x, y2, x + w, y2);
		canvas.drawRoundRect(box2, ox, r, sq);
				
		String label = data.getTitle(seriesIndex);
 		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(label, seriesX, height - fontMetrics.descent - 2, textPaint);
	}

	/**
	 * Both paint helpers build a fresh anti-aliased paint with a clamped two-color linear gradient
	 * from (x, y) to (x2, y2); this one uses the style's shared start or end pair, the other the
	 * light or dark pair for each series and segment.
	 */
	private Paint createGradientPaint(boolean light, float x, float y, float x2, float y2) {
		Paint result = new Paint();
		result.setAntiAlias(true);
		
		int[] colors = light ? style.getStartColors() : style.getEndColors();
		Shader shader = new LinearGradient(x, y, x2, y2, colors[0], colors[1],
				Shader.TileMode.CLAMP);
		result.setShader(shader);
		return result;
	}

	private Paint createSegmentPaint(int seriesIndex, int segmentIndex, 
			boolean light, float x, float y, float x2, float y2) {
		Paint result = new Paint();
		result.setAntiAlias(true);
		
		int[] colors = light ? style.getLightColors(seriesIndex, segmentIndex) : style.getDarkColors(seriesIndex, segmentIndex);
		Shader shader = new LinearGradient(x, y, x2, y2, colors[0], colors[1],
				Shader.TileMode.CLAMP);
		result.setShader(shader);
		return result;
	}
	
	public void drawLabel(Canvas canvas, String label, int seriesX,
			int segmentWidth, int w, int y, int py, Paint p) {
		if (label == null)
			return;
		float flatDensity = getResources().getDisplayMetrics().density;
		FontMetrics fontMetrics = p.getFontMetrics();
		// Text is centered vertically between py and y and lowered by the descent, but the
		// baseline never goes above -ascent + 2, so the top of the text is not cut off at the view
		// edge.
		int pos = (py + y) / 2;
		float y3 = Math.max(pos + fontMetrics.descent, -fontMetrics.ascent + 2);
		float labelWidth = p.measureText(label);
		int x3;
		switch (p.getTextAlign()) {
		case CENTER:
			x3 = seriesX;
			break;
		case LEFT:
			x3 = seriesX - segmentWidth / 2;
			break;
		case RIGHT:
			// With right alignment the text ends at x3, so its left edge lands 4dp right of the
			// bar; e.g. a 40-pixel label, seriesX 100, w 110 and density 2 give x3 = 100 + 55 + 40
			// + 8 = 203.
			x3 = (int) (seriesX + w / 2 + labelWidth + 4 * flatDensity);
			break;
		default:
			throw new RuntimeException("" + p.getTextAlign());
		}
		canvas.drawText(label, x3, y3, p);
	}

	public void setData(ChartData data) {
		this.data = data;
	}

	public void setStyle(ChartStyle style) {
		this.style  = style;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (data == null || style == null)
			return;
		
		int seriesCount = data.getSeriesCount();
		if (vertical) {
			int height = getHeight();
			int segHeight = height / seriesCount;
			for (int i = 0; i < seriesCount; ++i) {
				// Rows are spaced evenly with a gap at both ends; e.g. height 400 and 3 series
				// give centers at 100, 200 and 300 with slot height 133.
				int y = (i + 1) * height / (seriesCount + 1);
				drawHorizontalBar(canvas, i, y, segHeight);
			}
		} else {
			int width = getWidth();
			int segWidth = width / seriesCount;
			for (int i = 0; i < seriesCount; ++i) {
				// Each bar is centered a third of the way into its slot; e.g. width 600 and 3
				// series give slot 200 and centers at 66, 266 and 466.
				int x = segWidth * i + segWidth / 3;
				drawVerticalBar(canvas, i, x, segWidth);
			}
		}
	}

}
