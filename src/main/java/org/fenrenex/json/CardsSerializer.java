/*
 * Writes a Cards list as the single string from its toString instead of as a JSON array. On read,
 * a string is parsed into a Cards target, and anything else, such as an array for another list
 * class, falls back to ListSerializer's element reading.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;
import java.util.List;

import org.fenrenex.card.Cards;
import org.fenrenex.json.jsonorg.JSONException;

/**
 * A special cases converter to convert a list to a string.
 * Used for the internal Cards object.
 */
public class CardsSerializer extends ListSerializer {
    
    public CardsSerializer(JsonSerializer json) {
        super(json);
    }

    @Override
    protected void readElements(Object value, List list, Type declType) throws JSONException {
        if (value instanceof String && list instanceof Cards) {
            list.addAll(new Cards((String) value));
        } else {
            super.readElements(value, list, declType);
        }
    }

    @Override
    protected Object writeElements(List<?> list, Type declType) {
        return ((Cards)list).toString();
    }   
}
