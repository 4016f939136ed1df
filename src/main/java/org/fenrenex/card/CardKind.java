/*
 * Identifies a card kind by a name and an index, with equals and hashCode built from both, so
 * kinds with the same pair compare equal and collide as hash keys.
 */
package org.fenrenex.card;

/**
 * A named kind of card, distinguished by an index.
 */
public class CardKind {

	private final String name;

	private final int index;

	public CardKind(String name, int index) {
		super();
		this.name = name;
		this.index = index;
	}

	/**
	 * Fixes the index at 0, so a kind built from a name alone equals one built from that name with
	 * index 0.
	 */
	public CardKind(String name) {
		super();
		this.name = name;
		this.index = 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		Class<?> clss = obj.getClass();
		if (CardKind.class != clss) {
			return false;
		}
		CardKind other = (CardKind) obj;
		if (index != other.index) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Folds index then name with multiplier 31; a null name adds 0, matching the null-tolerant
		// name check in equals.
		int result = 1;
		result = 31 * result + index;
		result = 31 * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return name + "-" + index;
	}

}
