/*
 * Parses with the platform tokener, then convert copies every parsed object and array,
 * recursively, into this package's classes. nextValue also maps platform failures to this
 * package's exception. Subclasses choose the class of each object by overriding newObject.
 */
package org.fenrenex.json.jsonorg;

import java.util.Iterator;

/**
 * The platform's JSONTokener; objects and arrays come out as this package's classes.
 */
public class JSONTokener extends org.json.JSONTokener {

    public JSONTokener(String text) {
        super(text);
    }

    @Override
    public Object nextValue() throws JSONException {
        try {
            return convert(super.nextValue());
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    protected JSONObject newObject() {
        return new JSONObject();
    }

    private Object convert(Object value) throws org.json.JSONException {
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject source = (org.json.JSONObject) value;
            JSONObject result = newObject();
            // Depth-first: each member is converted before being put, so nested objects and arrays
            // are converted too, while scalar values pass through unchanged.
            for (Iterator<String> it = source.keys(); it.hasNext();) {
                String key = it.next();
                result.put(key, convert(source.get(key)));
            }
            return result;
        }
        if (value instanceof org.json.JSONArray) {
            org.json.JSONArray source = (org.json.JSONArray) value;
            // Arrays always become JsonArray; only objects follow newObject.
            JsonArray result = new JsonArray();
            for (int i = 0; i < source.length(); i++)
                result.put(convert(source.get(i)));
            return result;
        }
        return value;
    }
}
