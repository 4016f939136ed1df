/*
 * Holds one player's hand apart from the public state; getCards returns the stored list itself, so
 * a caller that changes it changes the hand.
 */
package org.fenrenex.games.card.euchre.model;

import org.fenrenex.card.Cards;
import org.fenrenex.game.model.PrivateModelImpl;
import org.fenrenex.games.card.euchre.EuchreVariant;

/**
 * Private hidden player area.
 */
public class EuchrePrivateModel extends PrivateModelImpl {

    private static final long serialVersionUID = 6118030664425160776L;

    private Cards cards;

    public EuchrePrivateModel(EuchreVariant variant) {
        cards = new Cards();
    }

    /**
     * Leaves cards null.
     */
    public EuchrePrivateModel() {
    }

    public Cards getCards() {
        return cards;
    }
}
