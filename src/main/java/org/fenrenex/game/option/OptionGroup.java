package org.fenrenex.game.option;

import java.util.List;

/**
 * A set of options that builds, fills and reads back an Options object.
 */
public interface OptionGroup {
	List<Option> getOptions();

	void writeTo(Options options);

	Options createOptions();

	void readFrom(Options options) throws UnsupportedOptionCombination;
}
