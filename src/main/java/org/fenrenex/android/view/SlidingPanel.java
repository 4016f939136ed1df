/*
 * A LinearLayout subclass with only the attribute constructor, so it can be inflated from XML.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
