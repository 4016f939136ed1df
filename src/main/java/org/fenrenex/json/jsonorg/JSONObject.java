/*
 * Overrides the platform put and get calls so that each failure is rethrown through
 * JSONException.of, letting callers catch this package's type. Each put returns this object typed
 * as the subclass, so chained calls keep that type.
 */
package org.fenrenex.json.jsonorg;

/**
 * The platform's JSONObject, throwing this package's JSONException.
 */
public class JSONObject extends org.json.JSONObject {

    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        try {
            // The platform put's return value is dropped and this is returned, so a chain of puts
            // stays typed as this class.
            super.put(name, value);
            return this;
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public JSONObject put(String name, long value) throws JSONException {
        // The primitive overloads box the value and route through put(String, Object), so one try
        // block covers all four.
        return put(name, (Object) value);
    }

    @Override
    public JSONObject put(String name, int value) throws JSONException {
        return put(name, (Object) value);
    }

    @Override
    public JSONObject put(String name, boolean value) throws JSONException {
        return put(name, (Object) value);
    }

    @Override
    public Object get(String name) throws JSONException {
        try {
            return super.get(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public String getString(String name) throws JSONException {
        try {
            return super.getString(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public long getLong(String name) throws JSONException {
        try {
            return super.getLong(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }
}
