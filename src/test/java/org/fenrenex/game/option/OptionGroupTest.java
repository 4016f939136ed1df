/*
 * Checks that a VariantOptionGroup carries the chosen variant into and out of option objects,
 * notifies listeners and falls back to its default. Also checks that Euchre's group has no choices
 * yet writes its four-seat variant.
 */
package org.fenrenex.game.option;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.fenrenex.game.GameVariant;
import org.fenrenex.games.card.euchre.EuchreGame;
import org.fenrenex.games.card.euchre.EuchreVariant;
import org.junit.Test;

public class OptionGroupTest {

    public enum Variant implements GameVariant {
        SHORT, LONG;

        @Override
        public long getVariantId() {
            // SHORT gives 0x100 and LONG 0x101.
            return 0x100 + ordinal();
        }

        @Override
        public int getSeatCount() {
            // SHORT seats two and LONG three; the test sees 3 from the LONG default.
            return 2 + ordinal();
        }
    }

    public static class VariantChoice extends VariantOptions<Variant> {
        /**
         * A concrete class, so the group can create option objects of it from VariantChoice.class.
         */
        private static final long serialVersionUID = 1L;
    }

    @Test
    public void aVariantGroupReadsAndWritesTheChosenVariant() throws UnsupportedOptionCombination {
        VariantOptionGroup<Variant> group = new VariantOptionGroup<Variant>(VariantChoice.class,
                Arrays.asList(Variant.values()), Variant.LONG);
        VariantChoice options = (VariantChoice) group.createOptions();
        assertEquals(3, options.getSeatCount());
        @SuppressWarnings("unchecked")
        ChoiceOption<Variant> choice = (ChoiceOption<Variant>) group.getOptions().get(0);
        final int[] changes = new int[1];
        choice.subscribe(new OptionListener() {
            @Override
            public void changed() {
                changes[0]++;
            }
        });
        choice.setValue(Variant.SHORT);
        // writeTo copies the choice into options, so SHORT then reports id 0x100.
        group.writeTo(options);
        assertEquals(Variant.SHORT, options.getVariant());
        assertEquals(0x100, options.getVariantId());

        VariantChoice saved = new VariantChoice();
        saved.setVariant(Variant.LONG);
        group.readFrom(saved);
        assertEquals(Variant.LONG, choice.getValue());
        // a value that is no choice falls back to the default
        choice.setValue(Variant.SHORT);
        choice.setValue(null);
        assertEquals(Variant.LONG, choice.getValue());
        // One call per change of value: SHORT, LONG by readFrom, SHORT again, then null falling
        // back to LONG.
        assertEquals(4, changes[0]);

        // An empty anonymous subclass: its values are false then true, and it starts at false.
        BooleanOption flag = new BooleanOption() {
        };
        assertEquals(Arrays.asList(false, true), flag.getValues());
        assertEquals(Boolean.FALSE, flag.getValue());
    }

    @Test
    public void euchreOffersItsOneFourSeatVariant() throws UnsupportedOptionCombination {
        OptionGroup group = new EuchreGame(null).createOptions();
        GameOptions options = (GameOptions) group.createOptions();
        group.readFrom(options);
        group.writeTo(options);
        // Euchre has a single variant, so its group shows no options yet still writes the
        // four-seat variant.
        assertEquals(0, group.getOptions().size());
        assertEquals(4, options.getSeatCount());
        assertEquals(EuchreVariant.EUCHRE.getVariantId(), options.getVariantId());
    }
}
