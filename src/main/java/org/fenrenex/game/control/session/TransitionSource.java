/*
 * Disposable source of stage enter and leave notifications for registered listeners.
 */
package org.fenrenex.game.control.session;

import observers.Cancelable;
import org.fenrenex.util.Disposable;

/**
 * Source of transition observers
 */
public interface TransitionSource extends Disposable
{
	Cancelable observe(StageListener listener);
}
