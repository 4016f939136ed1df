/*
 * Draws a fixed Path at an offset, filled and then stroked with the given alpha, and derives its
 * natural size from the path's bounds.
 */
package org.fenrenex.android.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A path filled with one paint and outlined with another; its size is the path's bounds plus the
 * stroke width.
 */
public class PathShape extends AbstractShape {

	private final Path path;

	private final Paint fill;

	private final Paint stroke;

	private final RectF bounds = new RectF();

	public PathShape(Path path, Paint fill, Paint stroke) {
		this.path = path;
		this.fill = fill;
		this.stroke = stroke;
		// The bounds are computed once here, so later changes to the path don't change the
		// reported size.
		path.computeBounds(bounds, true);
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int alpha) {
		canvas.save();
		canvas.translate(x, y);
		// The alpha is written into the Paint objects themselves and stays set after draw, for any
		// other user of the same paints.
		fill.setAlpha(alpha);
		stroke.setAlpha(alpha);
		canvas.drawPath(path, fill);
		canvas.drawPath(path, stroke);
		canvas.restore();
	}

	@Override
	public int getBaseWidth() {
		// Measured from the origin rather than from bounds.left, so any space to the left of the
		// path counts; for example, a right edge of 20.3 with a stroke width of 2 gives ceil(22.3)
		// = 23.
		return (int) Math.ceil(bounds.right + stroke.getStrokeWidth());
	}

	@Override
	public int getBaseHeight() {
		return (int) Math.ceil(bounds.bottom + stroke.getStrokeWidth());
	}
}
