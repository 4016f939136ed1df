/*
 * Game model assembled directly from the given hidden, public and per-seat private models, in
 * which no seat ever counts as active.
 */
package org.fenrenex.gamestore.client;

import org.fenrenex.game.model.GameModelImpl;
import org.fenrenex.game.model.HiddenModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;

/**
 * A game model defined by the triple of hidden, public and private models.
 * 
 * 
 */
public class StrippedGameModel extends GameModelImpl<HiddenModel, PublicModel, PrivateModel>
{
    private static final long serialVersionUID = 3667294844461955154L;

    public StrippedGameModel()
    {
    }
    
    public StrippedGameModel(HiddenModel hiddenModel, PublicModel publicModel, PrivateModel[] privateModels)
    {
        super(hiddenModel, publicModel, privateModels);
    }

    @Override
    public boolean isSeatActive(int activeSeat)
    {
        // Returns false for every seat number, including out-of-range ones.
        return false;
    }
}
