package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonObject;

/**
 * A serializer that knows how to write an instance into a predefined field
 * name of a {@link JsonObject}. In JSON this is represented as an object with
 * inner fields.
 * 
 * The writing is delegated to the {@link JsonSerializer} that contains
 * recursive version, which can serialize both class names and JSON arrays.
 * 
 * @see FieldSerializer for variant which does not access instances and only
 *      operates on fields.
 */
public interface ObjectSerializer {
	
	/**
	 * Write an object to a JSON object.
	 * 
	 * @param json
	 *            the JSON object to write into
	 * @param obj
	 *            the instance to write
	 */
	void write(Object obj, JsonObject json) throws JSONException;

	/**
	 * Read an object from the JSON object.
	 * @param json the JSON object to read from 
	 * @param clazz the class that the resulting object should have
	 */
	Object read(JsonObject json, Class<?> clazz) throws JSONException;
}
