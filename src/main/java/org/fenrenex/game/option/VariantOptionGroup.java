/*
 * Option group that lets a user pick one variant from a list, held in a single choice option.
 * createOptions builds options with the default variant, writeTo copies the selection into an
 * option set, and readFrom copies it back into the choice.
 */
package org.fenrenex.game.option;

import java.util.ArrayList;
import java.util.List;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.SeatCounted;

public class VariantOptionGroup<V extends Enum<V> & GameVariant & SeatCounted> implements OptionGroup {
	private final Class<? extends VariantOptions<V>> optionsClass;
	private final V defaultVariant;
	private final ListOption<V> choice;

	public VariantOptionGroup(final Class<? extends VariantOptions<V>> optionsClass, final List<V> values,
			final V defaultVariant) {
		this.optionsClass = optionsClass;
		this.defaultVariant = defaultVariant;
		this.choice = new ChoiceOption<V>("basic", "variant", values, defaultVariant);
	}

	@Override
	public List<Option> getOptions() {
		List<Option> options = new ArrayList<Option>();
		options.add(choice);

		return options;
	}

	@Override
	public void writeTo(final Options options) {
		// The caller must pass a VariantOptions instance, such as one from createOptions; anything
		// else fails this cast.
		VariantOptions<V> variantOptions = (VariantOptions<V>) options;
		variantOptions.setVariant(choice.getValue());
	}

	@Override
	public Options createOptions() {
		try {
			VariantOptions options = optionsClass.newInstance();
			options.setVariant(defaultVariant);

			return options;
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void readFrom(final Options options) {
		V variant = ((VariantOptions<V>) options).getVariant();

		// A variant outside the list resets the choice to its default rather than throwing.
		choice.setValue(variant);
	}
}
