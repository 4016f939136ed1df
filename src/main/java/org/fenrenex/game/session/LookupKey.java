/*
 * A model key identified only by its name string. Equality is by value, so keys with equal names
 * find the same registry entry.
 */
package org.fenrenex.game.session;

import org.fenrenex.game.view.ModelKey;

public class LookupKey implements ModelKey {
	private final String name;

	public LookupKey(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)

			return true;

		if (obj == null)

			return false;

		// Exact class check: a subclass instance never equals a LookupKey.
		if (LookupKey.class != obj.getClass())

			return false;

		LookupKey other = (LookupKey) obj;

		if (name == null) {

			if (other.name != null)

				return false;

		} else if (!name.equals(other.name))

			return false;

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 1;

		// A null name hashes to 31, since 31*1+0 = 31.
		result = prime * result + ((name == null) ? 0 : name.hashCode());

		return result;
	}
}
