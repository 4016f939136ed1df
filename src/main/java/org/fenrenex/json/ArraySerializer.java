/*
 * Converts Java arrays to JSON arrays and back, recursing into nested arrays and sending each
 * other element to a Converter, which gives a string, or to the owning JsonSerializer, which gives
 * a nested object. write records the component class under name + "@c" when the declared type does
 * not fix it, and read uses that marker to pick the class before readArray rebuilds the array by
 * reflection.
 */
package org.fenrenex.json;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonArray;
import org.fenrenex.json.jsonorg.JsonObject;

/**
 * A serializer for an array. null values are serialized with the list itself
 * being a JSON array, where null is converted to JsonObject.NULL. This means
 * that we cannot write additional object level information, and hence cannot
 * write the class name. To solve this, array classes are written as a separate
 * field, only if they differ from the default class.
 */
public class ArraySerializer implements FieldSerializer {

	private final JsonSerializer json;

	public ArraySerializer(JsonSerializer json) {
		this.json = json;
	}

	/**
	 * The JSON form of each element picks the path: JSON null becomes null, a string is parsed by
	 * the converter for elClass, a nested array recurses with elClass's component type, and
	 * anything else is read as an object declared as elClass.
	 */
	private Object readArray(JsonArray jsonArr, Class<?> elClass)
			throws JSONException {

		int n = jsonArr.length();

		Object array = Array.newInstance(elClass, n);

		for (int i = 0; i < n; i++) {
			Object value = jsonArr.get(i);
			Object res;
			if (value == JsonObject.NULL)
				res = null;
			else if (value instanceof String) {
				res = json.getConverter(elClass).parse((String) value, elClass);
			} else if (value instanceof JsonArray) {
				res = readArray((JsonArray) value, elClass.getComponentType());
			} else
				res = json.readObject((JsonObject) value, elClass);
			Array.set(array, i, res);
		}
		return array;
	}

	/**
	 * A generic array type such as T[] yields its generic component; otherwise the sample's
	 * runtime component class is used.
	 */
	private Type componentType(Object sample, Type declType) {
		return declType instanceof GenericArrayType ? ((GenericArrayType) declType).getGenericComponentType() : sample.getClass().getComponentType();
	}

	private JsonArray writeArray(Object array, Type declType)
			throws JSONException {

		JsonArray jsonArr = new JsonArray();

		int len = Array.getLength(array);
		for (int i = 0; i < len; i++) {
			Object value = Array.get(array, i);

			if (value == null)
				jsonArr.put(JsonObject.NULL);
			else if (value.getClass().isArray()) {
				jsonArr.put(writeArray(value, componentType(value, declType)));
			} else {
				// The runtime component type decides the encoding: for int[] {1, 2} it is int, the
				// Integer values pass isCompatibleType and become strings, while an Object[]
				// holding 1 has no converter for Object and gets a nested object carrying "@c".
				Class elemType = array.getClass().getComponentType();
				Converter converter = json.getConverter(elemType);
				if (converter != null && json.isCompatibleType(value.getClass(), elemType)) {
					jsonArr.put(converter.format(value));
				} else {
					jsonArr.put(json.toJsonObject(value, elemType));
				}
			}
		}
		return jsonArr;
	}

	@Override
	public void write(JsonObject json, String name, Class<?> declClass,
			Type declType, Object array) throws JSONException {

		// getName is used, so an int[] marker reads "int", which classForName maps back to
		// int.class.
		Class<?> arrayClass = array.getClass().getComponentType();
		if (!declClass.isArray() ||
				declClass.getComponentType() != arrayClass) {
			json.put(name + "@c", arrayClass.getName());
		}
		json.put(name, writeArray(array, componentType(array, declType)));
	}

	@Override
	public Object read(JsonObject json, String name, Class<?> declClass,
			Type declType) throws JSONException {

		try {
			Class elemClass;
			if (json.has(name + "@c")) {
				String arrayClassName = json.getString(name + "@c");
				elemClass = this.json.classForName(arrayClassName);
			} else {
				elemClass = declClass.isArray() ? declClass.getComponentType() : Object.class;
			}
			Object field = json.get(name);

			if (field == JsonObject.NULL)
				return null;

			return readArray((JsonArray) field, elemClass);

		} catch (ClassNotFoundException e) {
			throw new JSONException(e);
		}
	}
}
