/*
 * A value option restricted to a fixed list of choices, which are copied when the option is built.
 * Setting a value outside that list falls back to the default, or to the first choice.
 */
package org.fenrenex.game.option;

import java.util.ArrayList;
import java.util.List;

public class ChoiceOption<T> extends SimpleOption<T> implements ListOption<T> {
	private final List<T> choices = new ArrayList<T>();

	public ChoiceOption(final String id, final String name, final List<T> values, final T value) {
		super(id, name, value);
		this.choices.addAll(values);
	}

	@Override
	public List<T> getValues() {
		return choices;
	}

	/**
	 * Needs at least one choice whenever the default is not itself among the choices.
	 */
	void ensureValid() {
		final T value = getDefaultValue();

		if (choices.contains(value))
			super.setValue(value);
		else
			super.setValue(choices.get(0));
	}

	@Override
	public void setValue(final T value) {
		if (!(choices.contains(value))) {
			ensureValid();
		} else
			super.setValue(value);
	}
}
