/*
 * Lets callers catch one package type while it still is an org.json.JSONException.
 */
package org.fenrenex.json.jsonorg;

/**
 * The platform's JSONException, thrown by every JSON class of this package.
 */
public class JSONException extends org.json.JSONException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause);
    }

    /**
     * Reuses an exception already of this type instead of wrapping it twice.
     */
    static JSONException of(org.json.JSONException e) {
        return e instanceof JSONException ? (JSONException) e : new JSONException(e);
    }
}
