/*
 * Checks that JsonSerializer turns maps, enum fields and binary payloads into JSON and back again
 * unchanged. The last test builds a restricted serializer from RatingRegistry and expects it to
 * read a Java-serialized list but refuse a class it does not allow.
 */
package org.fenrenex.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.fenrenex.game.rating.RatingRegistry;
import org.fenrenex.util.Base64;
import org.fenrenex.util.ObjectCodec;
import org.junit.Test;

public class MapSerializerTest {

    @Test
    public void mapsReadBackWithKeysThatStartWithADigit() throws IOException {
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put(1, "one");
        // An Integer key and a Long key must both come back with their own types. HashMap equality
        // compares keys with equals, and Integer 1 never equals Long 1.
        map.put(31L, "hex 1f");
        map.put("1abc", "text");
        JsonSerializer json = new JsonSerializer();
        assertEquals(map, json.fromJson(json.toJson(map)));
    }

    /**
     * ODD has a body, so its runtime class is an anonymous subclass of Mark and not Mark itself.
     */
    enum Mark { PLAIN, ODD { } }

    static class Marked {
        Enum<?> mark;
        EnumSet<Mark> marks;
    }

    @Test
    public void enumConstantsWithBodiesReadBack() throws IOException {
        Marked marked = new Marked();
        marked.mark = Mark.ODD;
        marked.marks = EnumSet.of(Mark.ODD);
        JsonSerializer json = new JsonSerializer();
        Marked back = (Marked) json.fromJson(json.toJson(marked));
        assertEquals(Mark.ODD, back.mark);
        assertEquals(EnumSet.of(Mark.ODD), back.marks);
    }

    private static String binary(Object value) throws IOException {
        // Java-serializes the value, encodes it in Base64 and wraps it in an object under the key
        // "@b".
        return "{\"@b\":\"" + Base64.encode(ObjectCodec.serialize(value, true)) + "\"}";
    }

    @Test
    public void aStrictSerializerReadsOnlyAllowedClassesFromABinaryPayload() throws IOException {
        JsonSerializer strict = RatingRegistry.createSerializer("EuchreTest/1.0");
        ArrayList<String> names = new ArrayList<String>(Arrays.asList("alice", "bobby"));
        assertEquals(names, strict.fromJson(binary(names)));
        try {
            // java.io.File is not an allowed class, so reading it must throw an IOException.
            strict.fromJson(binary(new File("ratings")));
            fail();
        } catch (IOException expected) {
        }
    }
}
