/*
 * Shared base for game option sets that stores a seat count and an optional map of extra values.
 * Copying, equality and hashing are all defined over those two fields.
 */
package org.fenrenex.game.option;

import java.util.HashMap;
import java.util.Map;

public abstract class GameOptionsImpl extends OptionsImpl implements GameOptions, Cloneable {
	private static final long serialVersionUID = 7398306462679098582L;
	private int seatCount;
	private Map<String, Object> extras;

	@Override
	public GameOptions clone() {
		try {
			GameOptionsImpl options = (GameOptionsImpl) super.clone();

			// The extras map is copied, so a clone and its source can change their maps
			// independently; the stored values themselves stay shared.
			if (extras != null) {
				options.extras = new HashMap<String, Object>();

				options.extras.putAll(extras);
			}

			return options;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getSeatCount() {
		return seatCount;
	}

	public void setSeatCount(int seatCount) {
		this.seatCount = seatCount;
	}

	@Override
	public boolean isPersistent() {
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)

			return true;

		if (obj == null)

			return false;

		// Requires an exact class match, so a subclass instance never equals a parent-class
		// instance.
		if (getClass() != obj.getClass())

			return false;

		GameOptionsImpl other = (GameOptionsImpl) obj;

		if (extras == null) {

			if (other.extras != null)

				return false;

		} else if (!extras.equals(other.extras))

			return false;

		if (seatCount != other.seatCount)

			return false;

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 1;

		// Example: no extras and four seats give 31, then 31*31+4 = 965.
		result = prime * result + ((extras == null) ? 0 : extras.hashCode());

		result = prime * result + seatCount;

		return result;
	}
}
