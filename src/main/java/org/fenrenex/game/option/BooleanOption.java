package org.fenrenex.game.option;

/**
 * A choice option whose values are Boolean.
 */
public class BooleanOption extends ChoiceOption<Boolean> {
	protected BooleanOption() {
		super(null, null, null, null);
	}
}
