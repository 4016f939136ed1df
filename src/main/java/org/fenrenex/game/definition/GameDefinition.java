/*
 * Contract for a game's entry points: a session factory, rating calculators chosen by variant and
 * by whether seats are fixed, an option group, a robot model registry, a descriptor and a game
 * factory. AbstractGameDefinition supplies createOptions and createInfo.
 */
package org.fenrenex.game.definition;

import java.util.List;

import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.control.session.SessionFactory;
import org.fenrenex.game.option.OptionGroup;
import org.fenrenex.game.rating.RatingCalculator;
import org.fenrenex.game.session.ModelRegistry;

/**
 * Factory for everything a game needs: sessions, ratings, options, robots, descriptor and
 * model factory.
 */
public interface GameDefinition
{
    public SessionFactory getSessionFactory();

    List<RatingCalculator> getRatings(GameVariant variant, boolean fixedSeats);

    public OptionGroup createOptions();

    ModelRegistry<?> getRobotRegistry();

    public GameDescriptor createInfo();

    public GameFactory<?, ?> getModelFactory();
}
