/*
 * Game-wide option set that can be cloned and reports seats, variant and persistence.
 */
package org.fenrenex.game.option;

public interface GameOptions extends Options {
	GameOptions clone();

	int getSeatCount();

	String getVariantName();

	long getVariantId();

	boolean isPersistent();
}
