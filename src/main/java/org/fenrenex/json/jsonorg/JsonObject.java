/*
 * Adds typed access to nested JSON objects and writing the whole object as text to a Writer.
 */
package org.fenrenex.json.jsonorg;

import java.io.IOException;
import java.io.Writer;

/**
 * A JSON object that writes itself to a Writer; JsonParser builds nested objects as this type.
 */
public class JsonObject extends JSONObject {

    public JsonObject getJsonObject(String name) throws JSONException {
        Object value = get(name);
        if (value instanceof JsonObject)
            return (JsonObject) value;
        // A present value that is not a JsonObject, such as a plain JSONObject or a scalar, throws
        // here instead of a failed cast; a missing key already throws in get.
        throw new JSONException("JsonObject[" + quote(name) + "] is not a JsonObject.");
    }

    public Writer write(Writer writer) throws IOException {
        writer.write(toString());
        return writer;
    }
}
