/*
 * Reads the whole Reader into a string first, then tokenizes it; overriding newObject makes every
 * parsed object a JsonObject.
 */
package org.fenrenex.json.jsonorg;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

/**
 * Parses the text of a Reader into JsonObject and JsonArray values.
 */
public class JsonParser extends JSONTokener {

    public JsonParser(Reader reader) throws IOException {
        super(readAll(reader));
    }

    private static String readAll(Reader reader) throws IOException {
        StringWriter text = new StringWriter();
        char[] buffer = new char[4096];
        // read returns -1 at end of input, which ends the loop; the reader is not closed here.
        for (int n; (n = reader.read(buffer)) >= 0;)
            text.write(buffer, 0, n);
        return text.toString();
    }

    @Override
    protected JSONObject newObject() {
        return new JsonObject();
    }
}
