/*
 * Base for options that keeps a display name and a list of change listeners. Subclasses call
 * notifyChanged after updating their value so that every subscriber hears of it.
 */
package org.fenrenex.game.option;

import observers.Cancelable;
import observers.ObserverList;

public abstract class AbstractOption implements Option {

	private final String name;

	private final ObserverList<OptionListener> listeners;

	public AbstractOption(final String id, final String name) {
		this.name = name;
		this.listeners = new ObserverList<OptionListener>(OptionListener.class);
	}

	public void notifyChanged() {
		listeners.getProxy().changed();
	}

	/**
	 * The returned Cancelable is the handle a caller cancels to stop receiving change
	 * notifications.
	 */
	public Cancelable subscribe(final OptionListener listener) {
		return listeners.register(listener);
	}

	@Override
	public String getName() {
		return name;
	}
}
