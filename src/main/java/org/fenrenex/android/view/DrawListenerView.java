/*
 * Lets a view's drawing callback be registered through one setter.
 */
package org.fenrenex.android.view;

/**
 * A view that reports each drawing to a listener.
 */
public interface DrawListenerView {
	void setOnDrawListener(DrawListener listener);
}
