/*
 * Declares keyed int and string settings with defaults for absent keys, removal, a map of all
 * entries, and edit and commit calls.
 */
package org.fenrenex.util;

import java.util.Map;

public interface Preferences {

	/** Returns an integer preference setting. */
	public int getInt(String key, int defaultValue);

	public void putInt(String key, int value);

	public void putString(String key, String value);

	public String getString(String key, String defaultValue);

	public void edit();

	public void remove(String key);

	public Map<String, ?> getAll();

	public boolean commit();

}
