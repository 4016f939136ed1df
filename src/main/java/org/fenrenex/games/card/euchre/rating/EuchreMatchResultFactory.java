/*
 * Builds an EuchreMatchResult holding the model's scaled match scores each time a contest result
 * is requested.
 */
package org.fenrenex.games.card.euchre.rating;

import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.ContestResultFactory;
import org.fenrenex.games.card.euchre.model.EuchreModel;

public class EuchreMatchResultFactory implements ContestResultFactory<EuchreModel>
{
    @Override
    public ContestResult createResult(EuchreModel model)
    {
        return new EuchreMatchResult(model);
    }
}
