/*
 * Replaces prefix-name-suffix references in a string with values from a VariableResolver, where a
 * name may hold nested references and an "=default" part. expandVariables rewrites the first
 * reference on each pass and rescans from the start, so replacement text is expanded too. Passes
 * stop when nothing changes or after MAX_RECURSION.
 */
package org.fenrenex.util;

public class VariableExpander {

    private final String prefix;

    private final String suffix;

    private VariableResolver resolver;

    public VariableExpander(String prefix, String suffix, VariableResolver resolver) {
	this(prefix, suffix);
	this.resolver = resolver;
    }

    private static final int MAX_RECURSION = 256;

    public static String expandVariables(String original, VariableResolver resolver,
	    String prefix, String suffix) {
	String result = original;
	boolean changed = true;
	for (int count = 0; changed && count < MAX_RECURSION; count++) {
	    changed = false;
	    // search a variable name
	    int position = result.indexOf(prefix);
	    if (position != -1) {
		// Each inner prefix found before the current end pushes end to the next suffix, pairing
		// nested markers: with "${" and "}", "a${x=${y}}b" yields the name "x=${y}".
		int end = result.indexOf(suffix, position + 1);
		// each inner reference opened before it moves the end past one more closing marker
		for (int inner = result.indexOf(prefix, position + prefix.length()); end != -1 && inner != -1
			&& inner < end; inner = result.indexOf(prefix, inner + prefix.length()))
		    end = result.indexOf(suffix, end + suffix.length());
		// continue leaves changed false, so the loop ends and the result is returned as it stands,
		// later references included.
		if (end == -1) {
		    // there is an unclosed variable expression; it is left
		    // as it is
		    continue;
		}
		// we have found the position of a variable
		String prefixText = result.substring(0, position);
		String suffixText = result.substring(end + suffix.length());
		String variableName = result.substring(position
			+ prefix.length(), end);
		variableName = expandVariables(variableName, resolver, prefix,
			suffix);
		// check if the expanded name contains a default value
		String defaultValue = null;
		// The first '=' after inner expansion splits off the default: if y resolves to Y, "x=${y}"
		// looks up x with the default Y.
		int defaultPos = variableName.indexOf('=');
		if (defaultPos >= 0) {
		    defaultValue = variableName.substring(defaultPos + 1);
		    variableName = variableName.substring(0, defaultPos);
		}
		// resolve the variable
		String replacement = resolver.resolve(variableName);
		if (replacement == null) {
		    if (defaultValue == null)
			throw new RuntimeException("undefined variable: "
				+ variableName);
		    else
			replacement = defaultValue;
		}
		result = prefixText + replacement + suffixText;
		changed = true;
	    }
	}
	return result;
    }

    public String expand(String original) {
	return expandVariables(original, getResolver(), prefix, suffix);
    }

    public VariableResolver getResolver() {
	return resolver;
    }

    public VariableExpander(String prefix, String suffix) {
	this.prefix = prefix;
	this.suffix = suffix;
    }
}
