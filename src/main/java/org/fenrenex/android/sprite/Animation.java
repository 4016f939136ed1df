/*
 * Time-driven effect: draw applies the state for time now, and isFinished reports whether the
 * effect is complete at that time.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

public interface Animation {
	public void draw(Canvas canvas, long now);
	
	public boolean isFinished(long now);
}
