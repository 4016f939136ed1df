/*
 * Draws a resource bitmap into a box of the shape's current size, narrowing the box on both sides
 * by half the bitmap width times the sine of the width factor, and likewise vertically with the
 * height factor. The base size reported to AbstractShape is the bitmap's pixel size.
 */
package org.fenrenex.android.sprite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import org.fenrenex.android.shape.AbstractShape;

/**
 * Draws the whole bitmap in a box of the shape's size, inset symmetrically by a sine-based
 * amount.
 */
public class BitmapSprite extends AbstractShape {
	/**
	 * One Paint serves all instances; each draw sets its alpha before use, so the value left by an
	 * earlier draw does not carry over.
	 */
	public static final Paint sharedPaint = new Paint();

	private final Bitmap bitmap;

	private final Rect srcRect = new Rect();

	private final RectF dstRect = new RectF();

	public BitmapSprite(Resources resources, int resourceId) {
		// The cast requires the resource to be a BitmapDrawable; any other drawable throws
		// ClassCastException.
		bitmap = ((BitmapDrawable) resources.getDrawable(resourceId))
				.getBitmap();
	}

	@Override
	public void draw(final Canvas canvas, final int x, final int y,
			final int alpha) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final float widthFactor = getWidthFactor();

		float dx = 0f;
		float dy = 0f;
		if (widthFactor != 0) {
			// Uses the bitmap's width, not the drawn width; a 100-pixel bitmap with factor π/6
			// gives sin 0.5, so dx is 25 and the box loses 25 on each side.
			dx = (float) ((width / 2) * Math.sin(widthFactor));
		}
		if (getHeightFactor() != 0) {
			float angle = getHeightFactor();
			dy = (float) ((height / 2) * Math.sin(angle));
		}
		// The whole bitmap is always the source.
		srcRect.set(0, 0, width, height);
		dstRect.set(x, y, x + getWidth(), y + getHeight());
		dstRect.left += dx;
		dstRect.right -= dx;
		dstRect.top += dy;
		dstRect.bottom -= dy;
		sharedPaint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, srcRect, dstRect, sharedPaint);
	}

	@Override
	public int getBaseHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getBaseWidth() {
		return bitmap.getWidth();
	}
}
