/*
 * Value option that starts at its default and keeps that default for later resets. It notifies
 * listeners on every set, even when the value is unchanged.
 */
package org.fenrenex.game.option;

public class SimpleOption<T> extends AbstractOption implements ValueOption<T> {
	private T value;
	private final T defaultValue;

	public SimpleOption(final String id, final String name, final T defaultValue) {
		super(id, name);
		this.value = defaultValue;
		this.defaultValue = defaultValue;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public void setValue(final T value) {
		this.value = value;
		notifyChanged();
	}
}
