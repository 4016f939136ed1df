/*
 * Callback that paints extra content onto an OverlayView's canvas.
 */
package org.fenrenex.android.play;

import android.graphics.Canvas;

public interface OverlayDrawer
{
    void draw(Canvas canvas);
}
