/*
 * Converts between enum constants or EnumSets and their names as text, matching names exactly and
 * case-sensitively.
 */
package org.fenrenex.util;

import java.util.EnumSet;

public class EnumUtil {

	/** Returns enum variable for a value specified as string. */
	public static <E extends Enum<E>> E parseEnum(Class<E> cl, String name) {
		for (E value : cl.getEnumConstants()) {
			if (value.name().equals(name)) {
				return value;
			}
		}
		throw new RuntimeException(name + " is not an enum constant in " + cl);
	}

	/** Returns enum set for a string containing a list of enum values. */
	public static <E extends Enum<E>> EnumSet<E> parseEnumSet(Class<E> cl, String parseString,
			String delim) {
		EnumSet<E> set = EnumSet.noneOf(cl);
		// delim is a regular expression for String.split; elements are trimmed and blanks are
		// dropped, so "A, ,B" with "," gives {A, B}, and an unknown name throws.
		for (String element : parseString.split(delim)) {
			element = element.trim();
			if (!element.equals("")) {
				set.add(parseEnum(cl, element));
			}
		}
		return set;
	}

	/** Return a string representation of an enum set. */
	public static <E extends Enum<E>> String formatEnumSet(Class<E> cl, EnumSet<E> set, String delim) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		// Walks the constants in declaration order, so {B, A} formats as "A,B" and an empty set as
		// an empty string.
		for (E value : cl.getEnumConstants()) {
			if (set.contains(value)) {
				if (first) {
					first = false;
				} else {
					builder.append(delim);
				}
				builder.append(value.name());
			}
		}
		return builder.toString();
	}

}
