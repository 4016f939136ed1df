/*
 * Gives read and write access to one random generator.
 */
package org.fenrenex.game.model;

import org.fenrenex.util.RandomGenerator;

public interface HiddenModel {

    void setRandomGenerator(RandomGenerator randomGenerator);

    RandomGenerator getRandomGenerator();

}
