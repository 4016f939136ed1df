/*
 * A spinner that uses the same background as G4AButton and draws each child shifted by 4 converted
 * units: up when released, right when pressed. The spinner's own onDraw is also called inside the
 * shifted canvas, once for each child drawn.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

import org.fenrenex.android.R;
import org.fenrenex.android.util.ResourceHelper;

public class G4ASpinner extends Spinner {

    public G4ASpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public G4ASpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public G4ASpinner(Context context) {
        super(context);

        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.g4a_button);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int deltaY = ResourceHelper.dimensionToPixels(getResources(), 4);
        canvas.save();
        // For example, with deltaY 8, a released spinner draws at (0, -8) and a pressed one at (8,
        // 0).
        float dx = isPressed() ? deltaY : 0;
        float dy = !isPressed() ? -deltaY : 0;
        canvas.translate(dx, dy);
        boolean rc = super.drawChild(canvas, child, drawingTime);
        super.onDraw(canvas);
        canvas.restore();
        return rc;
    }

}
