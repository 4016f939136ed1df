package org.fenrenex.json;

import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonObject;

/**
 * A serializer that knows how to write a named field into a
 * {@link JsonObject}.
 * 
 * The writing is delegated to the {@link JsonSerializer} that contains
 * recursive version, which can serialize both class names and JSON objects.
 * 
 * @see ObjectSerializer for instance-specific variant that serializes a
 *      complete instance and not only named field.
 */
public interface FieldSerializer {

	/**
	 * Write an instance into a JSON object with the specified name.
	 * 
	 * @param json
	 *            the JSON object to write into
	 * @param name
	 *            the name of the field to write
	 * @param obj
	 *            the instance to write
	 * @param declType
	 *            the declared type (e.g. type parameter) of the field to write
	 */
	void write(JsonObject json, String name, Class<?> declClass, Type declType,
			Object obj) throws JSONException;

	/**
	 * Read a field from the JSON object with the specified name. May return a field object of a
	 * different class as long as it is compatible with the declared type expected.
	 * @param json the JSON object to read from 
	 * @param name the name of the field to read
	 */
	Object read(JsonObject json, String name, Class<?> declClass, Type declType) throws JSONException;
}
