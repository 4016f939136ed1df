/*
 * Represents a converter-backed value as a standalone object holding its formatted string under
 * "value"; readObject reaches this when such a value was written without a matching declared
 * class, for example an Integer map value.
 */
package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonObject;

/**
 * An object serializer used for any class for which a {@link Converter} is
 * available.
 */
public class ConverterObjectSerializer implements ObjectSerializer {

	private final Converter converter;

	public ConverterObjectSerializer(Converter converter) {
		this.converter = converter;
	}

	@Override
	public void write(Object value, JsonObject json) throws JSONException {
		json.put("value", converter.format(value));
	}

	@Override
	public Object read(JsonObject json, Class<?> clazz) throws JSONException {
		String str = json.getString("value");
		return converter.parse(str, clazz);
	}

}
