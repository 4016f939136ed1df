/*
 * A serializable holder for the hidden model's single random generator. The field stays null until
 * setRandomGenerator is called, and toString prints the generator through its own toString.
 */
package org.fenrenex.game.model;

import java.io.Serializable;

import org.fenrenex.util.RandomGenerator;

public class HiddenModelImpl implements HiddenModel, Serializable {

    private static final long serialVersionUID = 7445622290817747223L;

    private RandomGenerator randomGenerator;

    @Override
    public void setRandomGenerator(RandomGenerator randomGenerator) {
        this.randomGenerator = randomGenerator;
    }

    @Override
    public RandomGenerator getRandomGenerator() {
        return randomGenerator;
    }

    @Override
    public String toString() {
        return "HiddenModelImpl[randomGenerator=" + randomGenerator + "]";
    }
}
