package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;

/**
 * A converter to convert between internal (typically immutable) data types and
 * JSON strings.
 */
public interface Converter {
	
	/**
	 * 
	 * @return a default value for this type. If no default value is required
	 *         then null should be returned
	 */
	Object defaultValue();

	/**
	 * Parse the JSON string and return an object of the specified class.
	 */
	Object parse(String json, Class<?> cls) throws JSONException;

	/**
	 * Format the object as a JSON string
	 * 
	 * @param value
	 *            the value to convert
	 */
	String format(Object value);
}
