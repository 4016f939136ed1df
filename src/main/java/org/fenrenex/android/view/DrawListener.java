/*
 * Callback with one method, invoked with the view that has just drawn.
 */
package org.fenrenex.android.view;

import android.view.View;

/**
 * Told each time a view has drawn itself.
 */
public interface DrawListener {
	void onDraw(View view);
}
