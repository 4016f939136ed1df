/*
 * Writes a Map as a nested JSON object whose keys are the formatted map keys, each value stored as
 * a full JsonObject that also records the key's class under "@k". Keys without a Converter are
 * instead stored as objects under "@key" and indexed by position. read reverses this after
 * creating the class named by "@c", or a HashMap when the declared class is abstract and unmarked.
 */
package org.fenrenex.json;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonObject;

public class MapSerializer implements FieldSerializer {

	private final JsonSerializer json;

	public MapSerializer(JsonSerializer json) {
		this.json = json;
	}

	@Override
	public void write(JsonObject json, String name, Class<?> declClass,
			Type declType, Object obj) throws JSONException {

		Class<?> clazz = obj.getClass();

		JsonObject jsonMap = new JsonObject();
		if (clazz != HashMap.class)
			jsonMap.put("@c", clazz.getName());
		Map<Object, Object> map = (Map<Object, Object>) obj;
		int i = 0;
		// For a HashMap holding "a" to 1 this gives {"a": {"@c": "java.lang.Integer", "value":
		// "1", "@k": "java.lang.String"}}, plus "@v" if Integer has a version id, since values get
		// no declared class.
		for (Map.Entry<Object, Object> entry : map.entrySet()) {			
			Object key = entry.getKey();
			JsonObject val = this.json.toJsonObject(entry.getValue(), null);
			Class<?> keyClass = key.getClass();
			Converter converter = this.json.getConverter(keyClass);
			if (converter == null) {
				// keys without a converter are stored as objects under a numeric index
				val.put("@key", this.json.toJsonObject(key, null));
				jsonMap.put(String.valueOf(i), val);				
			} else {
			String keyString = converter.format(key);
				val.put("@k", keyClass.getName());
			jsonMap.put(keyString, val);
			}
			i++;
		}

		json.put(name, jsonMap);
	}

	@Override
	public Object read(JsonObject json, String name, Class<?> clazz,
			java.lang.reflect.Type declType) throws JSONException {
		Object field = json.get(name);
		if (field == JsonObject.NULL)
			return null;
		JsonObject jsonObj = (JsonObject) field;

		try {
			if (jsonObj.has("@c")) {
				String mapClassName = jsonObj.getString("@c");
				clazz = this.json.classForName(mapClassName);
			} else if ((clazz.getModifiers() & Modifier.ABSTRACT) != 0) {
				clazz = HashMap.class;
			}

			Map<Object, Object> map = (Map<Object, Object>) clazz.newInstance();
			Iterator<?> it = jsonObj.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				// "@c" is the map's own class marker, not an entry.
				if (key.equals("@c"))
					continue;
				JsonObject val = (JsonObject) jsonObj.get(key);
				Object value = this.json.readObject(val, null);
				Object reKey;
				// "@key" marks a positional entry whose real key is an object; otherwise "@k"
				// names the key class whose converter parses the field name back.
				if (val.has("@key")) {
					JsonObject jsonKey = val.getJsonObject("@key");
					reKey = this.json.readObject(jsonKey, null);
				} else {
				String cls = val.getString("@k");
				Class<?> keyClass = this.json.classForName(cls);
				reKey = this.json.getConverter(keyClass).parse(key, keyClass);
				}
				map.put(reKey, value);
			}

			return map;
		} catch (ClassNotFoundException e) {
			throw new JSONException(e);
		} catch (InstantiationException e) {
			throw new JSONException(e);
		} catch (IllegalAccessException e) {
			throw new JSONException(e);
		}

	}

	
	

}
