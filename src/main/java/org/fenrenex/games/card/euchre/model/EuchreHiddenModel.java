/*
 * Keeps the undealt stock and the starting player, state that no player may see, which EuchreModel
 * reads and writes through its hidden model.
 */
package org.fenrenex.games.card.euchre.model;

import org.fenrenex.card.Cards;
import org.fenrenex.game.model.HiddenModelImpl;
import org.fenrenex.games.card.euchre.EuchreVariant;

/**
 * Hidden model for Euchre, contains information not available for players.
 */
public class EuchreHiddenModel extends HiddenModelImpl {

    private static final long serialVersionUID = 7927583790286110144L;

    private Cards stock;

    /**
     * Seat index; stays 0 until setStartingPlayer is called.
     */
    private int startingPlayer;

    public EuchreHiddenModel(EuchreVariant variant) {
        stock = new Cards();
    }

    /**
     * Leaves stock null, so getStock returns null for an object built this way.
     */
    public EuchreHiddenModel() {
    }

    public int getStartingPlayer() {
        return startingPlayer;
    }

    public Cards getStock() {
        return stock;
    }

    public void setStartingPlayer(int startingPlayer) {
        this.startingPlayer = startingPlayer;
    }
}
