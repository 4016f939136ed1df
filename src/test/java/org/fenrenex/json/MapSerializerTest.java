package org.fenrenex.json;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MapSerializerTest {

    @Test
    public void mapsReadBackWithKeysThatStartWithADigit() throws IOException {
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put(1, "one");
        map.put(31L, "hex 1f");
        map.put("1abc", "text");
        JsonSerializer json = new JsonSerializer();
        assertEquals(map, json.fromJson(json.toJson(map)));
    }
}
