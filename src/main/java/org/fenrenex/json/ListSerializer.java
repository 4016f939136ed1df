/*
 * Writes a List as a JSON array under a field name and rebuilds it on read, using a Converter for
 * elements when the declared type names one concrete element class and nested objects otherwise. A
 * name + "-class" marker records any list class other than ArrayList, and read creates that class,
 * or ArrayList for an abstract declaration, before readElements fills it.
 */
package org.fenrenex.json;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonArray;
import org.fenrenex.json.jsonorg.JsonObject;

/**
 * A serializer for a list. The elements of the list is converted into a JSON
 * array. We use same conventions as for {@link ArraySerializer}.
 */
public class ListSerializer implements FieldSerializer {

	private final JsonSerializer json;

	public ListSerializer(JsonSerializer json) {
		this.json = json;
	}

	/**
	 * Only a single type argument that is itself a Class counts: List<String> gives String, while
	 * List<List<String>>, List<? extends X> or a raw List give null.
	 */
	private Class elementClass(Type declType) {
		if (declType != null && declType instanceof ParameterizedType) {
			Type[] params = ((ParameterizedType) declType).getActualTypeArguments();
			if (params.length == 1 && params[0] instanceof Class) {
				return (Class) params[0]; 
			}
		}
		return null;
	}

	@Override
	public void write(JsonObject json, String name, Class<?> declClass,
			Type declType, Object obj) throws JSONException {

		
		Class<?> clazz = obj.getClass();		
		if (clazz != ArrayList.class)
			json.put(name + "-class", this.json.typeName(clazz));
		json.put(name, writeElements((List)obj, declType));
	}	

	
	@Override
	public Object read(JsonObject json, String name, Class<?> clazz,
			Type declType) throws JSONException {
		try {
			
			// A missing field reads as null instead of failing.
			if (!json.has(name)) return null;
			
			Object field = json.get(name);
			if (field == JsonObject.NULL)
				return null;
			
			if (json.has(name+"-class")) {
				String arrayClassName = json.getString(name+"-class");
				clazz = this.json.classForName(arrayClassName);
			} else if ((clazz.getModifiers() & Modifier.ABSTRACT) != 0) {
				clazz = ArrayList.class;
			}
			

			List<Object> obj = (List<Object>) clazz.newInstance();
			readElements(field, obj, declType);

			return obj;
		} catch (ClassNotFoundException e) {
			throw new JSONException(e);
		} catch (InstantiationException e) {
			throw new JSONException(e);
		} catch (IllegalAccessException e) {
			throw new JSONException(e);
		}
	}

	protected void readElements(Object field, List obj, Type declType)
			throws JSONException {
		Converter converter = null;
		Class elementClass = elementClass(declType);
		if (elementClass != null) {
			converter = json.getConverter(elementClass);
		} 

		JsonArray jsonArr = (JsonArray) field;
		int n = jsonArr.length();
		for (int i = 0; i < n; i++) {
			Object elem = jsonArr.get(i);
			Object value;
			if (elem == JsonObject.NULL) {
				value = null;
			} else {
				// Converter elements were written as strings, so toString recovers them; object
				// elements need "@c" only when their class differs from elementClass, matching
				// writeElements.
				if (converter != null)
					value = converter.parse(elem.toString(), elementClass);
				else
					value = json.readObject((JsonObject) elem, elementClass);
			}
			obj.add(value);
		}
	}
	
	protected Object writeElements(List<?> obj, java.lang.reflect.Type declType)
			throws JSONException {
		JsonArray jsonArr = new JsonArray();
		Converter converter = null;
		
		Class elementClass = elementClass(declType);
		if (elementClass != null) {
			converter = json.getConverter(elementClass);
		}
		
		for (Object value : obj) {
			if (value == null)
				jsonArr.put(JsonObject.NULL);
			else {
				if (converter != null) {
					jsonArr.put(converter.format(value));
				} else {
					jsonArr.put(json.toJsonObject(value, elementClass));
				}
			}
		}
		return jsonArr;
	}
	
	
}
