/*
 * Base game definition built over an enum of variants. The constructor stores the variants in an
 * EnumSet and fixes a default variant, an optional options class and a fingerprint taken from the
 * default variant's id. createOptions chooses the option group from the options class and the
 * number of variants. createInfo builds a descriptor from the name, the enum's package, the
 * version, the fingerprint and the variants. None of these fields change after construction.
 */
package org.fenrenex.game.definition;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.IdMasks;
import org.fenrenex.game.SeatCounted;
import org.fenrenex.game.option.OptionGroup;
import org.fenrenex.game.option.SingleVariantGroup;
import org.fenrenex.game.option.SingleVariantOptions;
import org.fenrenex.game.option.VariantOptionGroup;
import org.fenrenex.game.option.VariantOptions;
import org.fenrenex.util.SoftwareVersion;

public abstract class AbstractGameDefinition<E extends Enum<E> & GameVariant & SeatCounted> implements GameDefinition
{
    private final String name;

    private final SoftwareVersion version;

    private final long fingerprint;

    private final GameVariant defaultVariant;

    private final Class<? extends VariantOptions> optionsClass;

    /**
     * Builds a definition with one variant that is also the default and with no options class, so
     * createOptions returns a plain single-variant group.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public AbstractGameDefinition(String name, SoftwareVersion version, GameVariant variant)
    {
        this(name, version, null, variant, (E) variant);
    }

    private final Class<E> variantClass;

    /**
     * Iterates in enum declaration order, not argument order, and holds each variant once.
     */
    private final EnumSet<E> variants;

    @SuppressWarnings("unchecked")
    @Override
    public OptionGroup createOptions()
    {
        // we have options
        if (optionsClass != null && (Class<?>) optionsClass != SingleVariantOptions.class)
        {
            // but only one variant
            if (variants.size() == 1)
            {
                // One variant with a real options class: the group pairs the default variant with
                // that options class.
                return new SingleVariantGroup<E>((E) defaultVariant, optionsClass);
            }
            else
            {
                // The list copies the EnumSet, so variants come in declaration order; passing B, A
                // gives [A, B].
                List<E> gameVariants = new ArrayList<E>();
                gameVariants.addAll(variants);

                // return non-trivial variant group
                return new VariantOptionGroup<E>((Class<? extends VariantOptions<E>>) (Class<?>) optionsClass, gameVariants, (E) defaultVariant);
            }
        }
        else
        {
            // Reached when optionsClass is null or SingleVariantOptions; the first element is the
            // lowest-ordinal variant, which may differ from defaultVariant, so variants {A, B}
            // with default B give a group for A.
            E variant = variants.iterator().next();
            return new SingleVariantGroup<>(variant);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public GameDescriptor createInfo()
    {
        // The cast reuses the same set object without copying; only the static type changes.
        Set<GameVariant> generalVariants = (Set<GameVariant>) (Set<?>) variants;

        return new GameDescriptor(name, variantClass.getPackage().getName(), version, fingerprint,
                generalVariants);
    }

    /**
     * 
     * @param name
     *            game name
     * @param version
     *            code version
     * @param defaultVariant
     *            the default variant if no option for playing game given
     */
    @SuppressWarnings("unchecked")
    public AbstractGameDefinition(String name, SoftwareVersion version,
            Class<? extends VariantOptions> optionsClass, GameVariant defaultVariant,
            E... v)
    {
        // An empty variant list is rejected before any field is set.
        if (v.length == 0)
        {
            throw new RuntimeException("missing variants");
        }

        this.name = name;
        this.version = version;
        // A null defaultVariant falls back to the first variant.
        this.defaultVariant = defaultVariant != null ? defaultVariant : v[0];
        // The fingerprint comes from the resolved default, so a null argument uses the id of v[0].
        this.fingerprint = IdMasks.clearLowInt(this.defaultVariant.getVariantId());
        this.optionsClass = optionsClass;
        // The enum class comes from the default variant, so every element of v must be of that
        // class; EnumSet.add throws ClassCastException for another enum type.
        this.variantClass = (Class<E>) this.defaultVariant.getClass();
        variants = EnumSet.noneOf(variantClass);
        for (int i = 0; i < v.length; i++)
        {
            // Duplicates collapse here, so v = (B, A, B) gives the set {A, B}.
            variants.add(v[i]);
        }
    }

}
