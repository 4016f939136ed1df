/*
 * Game options fixed to one variant given at construction, with the variant id and name read from
 * it.
 */
package org.fenrenex.game.option;

import org.fenrenex.game.GameVariant;

public class SingleVariantOptions extends GameOptionsImpl {
	private static final long serialVersionUID = -7767477920420436359L;

	private GameVariant variant;

	public SingleVariantOptions(final int seatCount, final GameVariant variant) {
		this.variant = variant;
		setSeatCount(seatCount);
	}

	@Override
	public long getVariantId() {
		return variant.getVariantId();
	}

	@Override
	public String getVariantName() {
		return String.valueOf(variant);
	}

	/**
	 * Leaves the variant null and the seat count at 0; getVariantName then returns "null".
	 */
	public SingleVariantOptions() {
	}
}
