/*
 * Game options bound to a variant enum value, which also supplies the seat count, id and name.
 * setVariant must be called before the seat count or id is asked for.
 */
package org.fenrenex.game.option;

import org.fenrenex.game.GameVariant;
import org.fenrenex.game.SeatCounted;

public class VariantOptions<V extends Enum<V> & GameVariant & SeatCounted> extends GameOptionsImpl {
	private static final long serialVersionUID = -7783469328022863353L;

	private V variant;

	@Override
	public int getSeatCount() {
		return variant.getSeatCount();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		// The parent check covers class, extras and the stored seat field; the variant is compared
		// only after that check passes.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		VariantOptions<?> other = (VariantOptions<?>) obj;
		if (variant == null) {
			if (other.variant != null)
				return false;
		} else if (!variant.equals(other.variant))
			return false;
		return true;
	}

	@Override
	public String getVariantName() {
		return String.valueOf(variant);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixes the variant into the parent hash, keeping hashing consistent with equals.
		result = prime * result + ((variant == null) ? 0 : variant.hashCode());
		return result;
	}

	@Override
	public long getVariantId() {
		return variant.getVariantId();
	}

	public V getVariant() {
		return variant;
	}

	public void setVariant(final V variant) {
		this.variant = variant;
	}

	@Override
	public String toString() {
		return "GameOptions[variant=" + variant + "]";
	}
}
