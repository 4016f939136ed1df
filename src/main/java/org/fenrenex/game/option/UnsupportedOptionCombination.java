/*
 * Checked exception that OptionGroup.readFrom may throw for an unusable option set.
 */
package org.fenrenex.game.option;

public class UnsupportedOptionCombination extends Exception {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private GameOptions options;
}
