/*
 * An on/off choice option limited to false and true, starting at false.
 */
package org.fenrenex.game.option;

import java.util.Arrays;

public class BooleanOption extends ChoiceOption<Boolean> {
	protected BooleanOption() {
		super(null, null, Arrays.asList(Boolean.FALSE, Boolean.TRUE), Boolean.FALSE);
	}
}
