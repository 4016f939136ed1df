/*
 * Serializes an object field by field. The fields helper collects the instance fields of the class
 * chain up to Object. Then write hands each non-null value to the FieldSerializer that
 * JsonSerializer gives for the field's declared type. Read builds the instance with the
 * no-argument constructor and fills the same fields back, each through that same per-type
 * serializer.
 */
package org.fenrenex.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonObject;

/**
 * Writes every non-static, non-transient field of an object and its super classes, each with the
 * field serializer of its declared type; reads them back into an instance made by the no-argument
 * constructor.
 */
public class ReflectiveObjectSerializer implements ObjectSerializer {

	private final JsonSerializer json;

	public ReflectiveObjectSerializer(JsonSerializer json) {
		this.json = json;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> result = new ArrayList<Field>();
		// Subclass fields come first, then each superclass's in turn; two fields of the same name
		// in the chain would share one JSON key.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Synthetic fields, such as an inner class's reference to its outer instance, are
				// skipped along with static and transient ones.
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic())
					continue;
				// Lets private fields be read and set; done once here for both write and read.
				field.setAccessible(true);
				result.add(field);
			}
		}
		return result;
	}

	@Override
	public void write(Object obj, JsonObject json) throws JSONException {
		try {
			for (Field field : fields(obj.getClass())) {
				Object value = field.get(obj);
				if (value == null) {
					json.put(field.getName(), JsonObject.NULL);
				} else {
					this.json.getFieldSerializer(field.getType()).write(json, field.getName(),
							field.getType(), field.getGenericType(), value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public Object read(JsonObject json, Class<?> clazz) throws JSONException {
		try {
			// Needs a no-argument constructor of any visibility; without one the reflective
			// failure is rethrown as JSONException below.
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object result = constructor.newInstance();
			for (Field field : fields(clazz)) {
				Object value = this.json.getFieldSerializer(field.getType()).read(json, field.getName(),
						field.getType(), field.getGenericType());
				// A null is never set into a primitive field, since Field.set would fail unboxing
				// it; such a field keeps the value the constructor gave it.
				if (value != null || !field.getType().isPrimitive())
					field.set(result, value);
			}
			return result;
		} catch (ReflectiveOperationException e) {
			throw new JSONException(e);
		}
	}
}
