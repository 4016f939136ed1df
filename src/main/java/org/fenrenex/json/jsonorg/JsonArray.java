/*
 * Makes get(int) rethrow any platform JSONException as this package's type, so callers need only
 * one catch.
 */
package org.fenrenex.json.jsonorg;

/**
 * The platform's JSONArray, throwing this package's JSONException.
 */
public class JsonArray extends org.json.JSONArray {

    @Override
    public Object get(int index) throws JSONException {
        try {
            return super.get(index);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }
}
