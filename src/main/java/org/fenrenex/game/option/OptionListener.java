/*
 * Callback fired whenever an option's value has been set.
 */
package org.fenrenex.game.option;

public interface OptionListener {
	void changed();
}
