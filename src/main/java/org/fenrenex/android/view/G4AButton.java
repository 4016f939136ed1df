/*
 * A game-styled button. Each constructor applies the same setup: single-line text, a height from
 * ResourceHelper.dimensionToPixels(40), the g4a colour state list and background, size-18 text,
 * and a typeface shared by all buttons when one has been set. onDraw first calls an optional draw
 * listener. If the button is enabled and not pressed, it then draws the button's normal content
 * shifted up by 4 converted units. The result is a raised look that drops back flat when pressed
 * or disabled.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import org.fenrenex.android.R;
import org.fenrenex.android.util.ResourceHelper;

public class G4AButton extends Button implements DrawListenerView {

    private static Typeface defaultTypeface;
    private DrawListener onDrawListener;

    public G4AButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public G4AButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public G4AButton(Context context) {
        super(context);

        init();
    }

    private void init() {
        setSingleLine();

        Resources resources = getResources();

        setHeight(ResourceHelper.dimensionToPixels(resources, 40));
        setTextColor(resources.getColorStateList(R.drawable.g4a_button_color));
        setBackgroundResource(R.drawable.g4a_button);
        setTextSize(18f);
        if (defaultTypeface != null) {
            setTypeface(defaultTypeface);
        }
    }
    
    /**
     * Static and read only in init, so the typeface reaches only buttons created after this call.
     */
    static public void setDefaultTypeface(Typeface typeface) {
        defaultTypeface = typeface;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A view with zero width or height draws nothing and does not notify the listener.
        if (getWidth() > 0 && getHeight() > 0) {
            if (onDrawListener != null) {
                onDrawListener.onDraw(this);
            }
            int deltaY = ResourceHelper.dimensionToPixels(getResources(), 4);
            canvas.save();
            // raised look: only an enabled, released button is shifted up
            if (!isPressed() && isEnabled()) {
                // Inside this branch isPressed() is false, so dx is always 0 and dy is -deltaY.
                float dx = isPressed() ? deltaY : 0;
                float dy = !isPressed() ? -deltaY : 0;
                canvas.translate(dx, dy);
            }

            super.onDraw(canvas);
            canvas.restore();
        }
    }

    /**
     * Red marks a hint, white is normal text; this replaces the colour state list set in init.
     */
    public void setAsHint(boolean isHint) {
        setTextColor(isHint ? Color.RED : Color.WHITE);
    }

    @Override
    public void setOnDrawListener(DrawListener listener) {
        this.onDrawListener = listener;
    }

}
