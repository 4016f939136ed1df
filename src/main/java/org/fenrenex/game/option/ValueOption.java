/*
 * Option carrying a typed value that can be read and replaced.
 */
package org.fenrenex.game.option;

public interface ValueOption<T> extends Option {
	T getValue();

	void setValue(T value);
}
