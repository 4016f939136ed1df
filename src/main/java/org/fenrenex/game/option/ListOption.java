/*
 * Value option that also exposes the full list of permitted values.
 */
package org.fenrenex.game.option;

import java.util.List;

public interface ListOption<T> extends ValueOption<T> {
	List<T> getValues();
}
