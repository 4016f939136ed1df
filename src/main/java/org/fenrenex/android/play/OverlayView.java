/*
 * A LinearLayout that, after its normal drawing, lets an optional OverlayDrawer paint on top of
 * it. Setting or clearing the drawer invalidates the view, so the change shows on the next draw. A
 * static helper draws a translucent arrow from one point to another.
 */
package org.fenrenex.android.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.widget.LinearLayout;

import org.fenrenex.android.util.ResourceHelper;

public class OverlayView extends LinearLayout
{
    private OverlayDrawer overlay;

    public OverlayView(Context context)
    {
        super(context);
        // needed so that onDraw is called for the overlay
        setWillNotDraw(false);
    }

    public static void drawArrow(Context context, Canvas canvas, Point from, Point to)
    {
        Paint paint = createArrowPaint(context, canvas);
        double deltaX = to.x - from.x;
        double deltaY = to.y - from.y;
        
        // The arrowhead's two strokes start from the reverse of the line direction, turned by 30
        // degrees either way. Example: from (0,0) to (100,0) gives lineAngle π, so the strokes end
        // near (100-0.87L, 0.5L) and (100-0.87L, -0.5L), where L is arrowLength.
        double arrowAngle = Math.atan2(deltaY, deltaX);
        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
        double arrowLength = ResourceHelper.dimensionToPixels(context.getResources(), 20);
        double lineAngle = arrowAngle + Math.PI;
        {
            double drawAngle = lineAngle - (Math.PI / 6);
            double drawX = to.x + Math.cos(drawAngle) * arrowLength;
            double drawY = to.y + Math.sin(drawAngle) * arrowLength;
            canvas.drawLine((int) drawX, (int) drawY, to.x, to.y, paint);
        }
        {
            double drawAngle = lineAngle + (Math.PI / 6);
            double drawX = to.x + Math.cos(drawAngle) * arrowLength;
            double drawY = to.y + Math.sin(drawAngle) * arrowLength;
            canvas.drawLine((int) drawX, (int) drawY, to.x, to.y, paint);
        }
    }

    private static Paint createArrowPaint(Context context, Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The top byte 0xcc of this ARGB value makes the stroke partly transparent.
        int translucentColor = 0xccff6666;
        paint.setColor(translucentColor);

        paint.setStrokeWidth(ResourceHelper.dimensionToPixels(context.getResources(), 5));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public void clearOverlay()
    {
        overlay = null;
        invalidate();
    }

    public void setOverlay(OverlayDrawer overlay)
    {
        this.overlay = overlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (overlay != null)
        {
            overlay.draw(canvas);
        }
    }
}
