/*
 * Bridges one field to JsonSerializer. On write, a non-null value goes to toJsonObject with the
 * field's declared class, and null is stored as JsonObject.NULL. On read, the nested object goes
 * back to readObject with that same class.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonObject;

/**
 * Writes a field of any other type as a nested JSON object; the class name is added when the value
 * is not of the declared class.
 */
public class ReflectiveFieldSerializer implements FieldSerializer {

	private final JsonSerializer json;

	public ReflectiveFieldSerializer(JsonSerializer json) {
		this.json = json;
	}

	@Override
	public void write(JsonObject json, String name, Class<?> declClass,
			Type declType, Object obj) throws JSONException {
		json.put(name, obj == null ? JsonObject.NULL : this.json.toJsonObject(obj, declClass));
	}

	@Override
	public Object read(JsonObject json, String name, Class<?> declClass,
			Type declType) throws JSONException {
		// A missing key and an explicit JSON null both read as null, so a field written as
		// JsonObject.NULL round-trips to null.
		if (!json.has(name) || json.isNull(name))
			return null;
		return this.json.readObject(json.getJsonObject(name), declClass);
	}
}
