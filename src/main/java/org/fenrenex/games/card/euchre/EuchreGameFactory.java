/*
 * Builds the pieces of a euchre game. The model is split into a hidden part, a public part and
 * four per-seat private parts. Over that model sit the EuchreRules controller and the result
 * factories that rating uses at the game and match stages.
 */
package org.fenrenex.games.card.euchre;

import org.fenrenex.game.GameFactory;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.RatingFactory;
import org.fenrenex.games.card.euchre.model.EuchreHiddenModel;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.model.EuchrePrivateModel;
import org.fenrenex.games.card.euchre.model.EuchrePublicModel;
import org.fenrenex.games.card.euchre.rating.EuchreGameResultFactory;
import org.fenrenex.games.card.euchre.rating.EuchreMatchResultFactory;

public class EuchreGameFactory implements
		GameFactory<EuchreRules, EuchreModel>
{

	@Override
	public RatingFactory<EuchreModel> createRatings(Stage stage)
	{
		switch (stage)
		{
		case GAME:
			return new EuchreGameResultFactory();
		case MATCH:
			return new EuchreMatchResultFactory();
		// Any stage other than GAME or MATCH gets no rating factory, and the caller receives null.
		default:
			return null;
		}
	}

	@Override
	public EuchreRules createController(EuchreModel model)
	{
		return new EuchreRules(model);
	}

	@Override
	public EuchreModel createModel(GameOptions options)
	{
		// The options are not read. The seat count is fixed by the four private models for seats 0
		// to 3, and every part uses the EUCHRE variant.
		EuchreHiddenModel hiddenModel = new EuchreHiddenModel(
				EuchreVariant.EUCHRE);
		EuchrePublicModel publicModel = new EuchrePublicModel(
				EuchreVariant.EUCHRE);
		EuchrePrivateModel[] privateModels = new EuchrePrivateModel[4];
		for (int i = 0; i < 4; i++)
		{
			privateModels[i] = new EuchrePrivateModel(EuchreVariant.EUCHRE);
		}
		EuchreModel result = new EuchreModel(hiddenModel, publicModel,
				privateModels);
		return result;
	}

}
