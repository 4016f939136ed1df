/*
 * Option group for a game with exactly one variant. It offers no editable options, so writeTo and
 * readFrom do nothing; createOptions only builds a fresh option set bound to that variant.
 */
package org.fenrenex.game.option;

import java.util.Collections;
import java.util.List;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.SeatCounted;

public class SingleVariantGroup<V extends Enum<V> & GameVariant & SeatCounted> implements OptionGroup {
	private final V variant;
	private Class<? extends VariantOptions> optionsClass;

	public SingleVariantGroup(final V variant) {
		this(variant, null);
	}

	@Override
	public List<Option> getOptions() {
		return Collections.emptyList();
	}

	@Override
	public void writeTo(final Options options) {
	}

	@Override
	public Options createOptions() {
		// Without a custom class, the seat count is taken from the variant itself.
		if (optionsClass == null)
			return new SingleVariantOptions(variant.getSeatCount(), variant);
		else {
			try {
				// Needs an accessible no-argument constructor; reflection failures are rethrown as
				// unchecked exceptions.
				VariantOptions options = optionsClass.newInstance();
				options.setVariant(variant);

				return options;
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public SingleVariantGroup(final V variant, final Class<? extends VariantOptions> optionsClass) {
		this.variant = variant;
		this.optionsClass = optionsClass;
	}

	@Override
	public void readFrom(final Options options) {
	}
}
