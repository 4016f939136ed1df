/*
 * A ViewGroup that places its non-GONE children side by side in one row of equal-width cells. Each
 * child fills the full height. onMeasure offers each visible child an equal share of the width.
 * When the width is exact, it measures each child exactly at that share. Otherwise it sizes itself
 * to the widest child times the visible count, and to the tallest child's height when the height
 * is not exact. onLayout then hands out cells in child order.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GridLayout extends ViewGroup {

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public GridLayout(Context context) {
        super(context);
    }

    /**
     * Only GONE children are skipped; INVISIBLE ones still take a cell.
     */
    private int getVisibleChildCount() {
        int childCount = getChildCount();
        int visibleCount = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                visibleCount++;
            }
        }

        return visibleCount;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getVisibleChildCount();

        if (count > 0) {
            // The integer division happens before the conversion to float. A width of 100 with 3
            // children gives 33-pixel cells at 0, 33 and 66, leaving 1 pixel unused.
            float childWidth = (right - left) / count;
            int childHeight = bottom - top;

            int childCount = getChildCount();
            int l = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                if (child.getVisibility() != GONE) {
                    int xLeft = (int) (l * childWidth);

                    child.layout(xLeft, 0, xLeft + (int) childWidth, childHeight);
                    l += 1;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int childCount = getChildCount();
        int visibleChildCount = getVisibleChildCount();

        int maxChildWidth = 0;
        int maxChildHeight = 0;

        // This pass runs only when either dimension is not exact, because it finds the largest
        // child size.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            // first pass: only need to measure all to compute largest view width and height 

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                // Each child is offered an equal share in the parent's own mode; an AT_MOST 300
                // spec with 3 visible children becomes AT_MOST 100.
                child.measure(MeasureSpec.makeMeasureSpec(widthSize / visibleChildCount,
                        widthMode), heightMeasureSpec);
                maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
                maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            }

            // The row becomes as wide as the widest child repeated once per visible child, so
            // every cell can hold the widest child.
            maxChildWidth *= visibleChildCount;
        }

        if (widthMode == MeasureSpec.EXACTLY) {
            // width is known: each visible child gets an exact, equal share of it
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                // With an exact width of 300 and 3 visible children, each child is measured at
                // exactly 100.
                child.measure(MeasureSpec.makeMeasureSpec(widthSize / visibleChildCount,
                        MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        } else {
            // The computed row width is used as is; it is not limited by the size in the spec.
            widthSize = maxChildWidth;
        }

        // A height that is not exact becomes the tallest visible child's height.
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = maxChildHeight;
        }

        setMeasuredDimension(widthSize, heightSize);
    }
    
    public void setColumnCount(int columnCount) {
        // children are always laid out in a single row
    }

}
