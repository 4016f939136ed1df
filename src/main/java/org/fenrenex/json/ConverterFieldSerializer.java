/*
 * Stores a converter-backed field as a string, leaves it out when it equals the converter's
 * default, and returns that default when the field is missing; a missing field with no default is
 * an error.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonObject;

/**
 * A field serializer that works for all objects for which a {@link Converter}
 * is available.
 */
public class ConverterFieldSerializer implements FieldSerializer {

	private final Converter converter;

	public ConverterFieldSerializer(Converter converter) {
		this.converter = converter;
	}

	@Override
	public void write(JsonObject json, String name, Class<?> declClass,
			Type declType, Object value) throws JSONException {
		Object defVal = converter.defaultValue();
		if (defVal == null || !defVal.equals(value))
			json.put(name, converter.format(value));
	}

	@Override
	public Object read(JsonObject json, String name, Class<?> declClass,
			Type declType) throws JSONException {
		if (!json.has(name)) {
			Object defVal = converter.defaultValue();
			if (defVal == null )
				throw new JSONException("Missing field '" + name + "' and no default value for " + declClass);
			return defVal;
		}
		Object value = json.get(name);
		// JSON null reads as null; any other value was written by format, so it is taken as a
		// string.
		if (value == JsonObject.NULL)
			return null;
		return converter.parse((String) value, declClass);
	}

}
