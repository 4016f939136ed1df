/*
 * Contract for drawable items: draw at an offset with an alpha, and report a width and height that
 * can be overridden or reset.
 */
package org.fenrenex.android.shape;

import android.graphics.Canvas;

/**
 * Something drawable at a position, with a size that can be set and reset to its natural size.
 */
public interface Shape {

	int getWidth();

	int getHeight();

	void draw(Canvas canvas, int x, int y, int alpha);

	void setSize(int width, int height);

	void resetSize();
}
