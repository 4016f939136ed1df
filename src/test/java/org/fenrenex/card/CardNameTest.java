/*
 * Checks that describe, given Card.getTranslator's translator, names a face card and the face-down
 * card in English.
 */
package org.fenrenex.card;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardNameTest {

    @Test
    public void cardsAreNamedFromTheCardBundle() {
        Card.Trans names = Card.getTranslator();
        assertEquals("Jack of Diamonds", Card.of(Face.JACK, Suit.DIAMONDS).describe(names));
        assertEquals("Face-down card", Card.FACE_DOWN.describe(names));
    }
}
