/*
 * Lets a field serializer act as an object serializer by storing the whole instance under one
 * fixed key, such as an ArrayList under "list". It passes no generic type, so list elements become
 * nested objects, not converter strings.
 */
package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonObject;

/**
 * An object serializer that delegates to a field serializer, storing the
 * object under a fixed field name.
 */
public class NamedObjectSerializer implements ObjectSerializer {

	private final FieldSerializer fieldSerializer;

	private final String name;

	public NamedObjectSerializer(FieldSerializer fieldSerializer, String name) {
		this.fieldSerializer = fieldSerializer;
		this.name = name;
	}

	@Override
	public void write(Object obj, JsonObject json) throws JSONException {
		Class<?> clazz = obj.getClass();
		fieldSerializer.write(json, name, clazz, null, obj);
	}

	@Override
	public Object read(JsonObject json, Class<?> clazz) throws JSONException {
		return fieldSerializer.read(json, name, clazz, null);
	}

}
