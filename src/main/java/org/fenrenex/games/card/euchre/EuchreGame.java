/*
 * Describes euchre to the platform. It supplies an id string, the version and a single variant,
 * the session and model factories, the rating list and two built-in robot players. Every getter
 * returns newly built objects on each call.
 */
package org.fenrenex.games.card.euchre;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.definition.AbstractGameDefinition;
import org.fenrenex.game.control.session.SessionFactory;
import org.fenrenex.game.rating.AvgGamePointsRating;
import org.fenrenex.game.rating.AvgHandDuplicatePctRating;
import org.fenrenex.game.rating.AvgMatchDuplicatePctRating;
import org.fenrenex.game.rating.GameWinStreakRating;
import org.fenrenex.game.rating.MatchCountRating;
import org.fenrenex.game.rating.MatchWinStreakRating;
import org.fenrenex.game.rating.RatingCalculator;
import org.fenrenex.game.rating.TotalMatchesWonRating;
import org.fenrenex.game.session.ModelRegistry;
import org.fenrenex.game.view.GameView;
import org.fenrenex.game.view.ViewFactory;
import org.fenrenex.games.card.euchre.ai.HeuristicPlayer;
import org.fenrenex.games.card.euchre.ai.RandomPlayer;
import org.fenrenex.games.card.euchre.ui.EuchrePresenterFactory;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.util.SoftwareVersion;

public class EuchreGame extends AbstractGameDefinition<EuchreVariant>
{

	public EuchreGame(SoftwareVersion version)
	{
		// Passes the fixed id string and EUCHRE as the variant to the base definition.
		super("euchre", version, EuchreVariant.EUCHRE);
	}

	@Override
	public SessionFactory getSessionFactory()
	{
		return new EuchrePresenterFactory();
	}

	@Override
	public List<RatingCalculator> getRatings(GameVariant variant,
			boolean withDuplicates)
	{
		// The list order is fixed: the four base ratings first, then the duplicate pair if
		// requested, then the match count. With duplicates the list holds seven entries.
		List<RatingCalculator> result = new ArrayList<RatingCalculator>();
		result.add(new TotalMatchesWonRating(variant, 1));
		result.add(new AvgGamePointsRating(variant, 2, 100, 10));
		result.add(new GameWinStreakRating(variant, 3));
		result.add(new MatchWinStreakRating(variant, 4));
		// The two duplicate-based ratings are added only when withDuplicates is set. Without them
		// the list holds five entries, the match count last.
		if (withDuplicates)
		{
			result.add(new AvgHandDuplicatePctRating(variant, 5, 1000, 10));
			result.add(new AvgMatchDuplicatePctRating(variant, 6, 1000, 10));
		}
		// The match count that RatingService.getMatchCount reads, rating 999 of the game.
		result.add(new MatchCountRating(variant, 999));
		return result;
	}

	@Override
	public ModelRegistry<?> getRobotRegistry()
	{
		// Both robot factories build their player from the model and seat alone, ignoring the
		// PlayerInfo argument. The first builds a RandomPlayer and the second a HeuristicPlayer.
		// The last register argument is false for the first and true for the second.
		ModelRegistry<EuchreModel> result = new ModelRegistry<EuchreModel>();
		result.register("@Randy", null, new ViewFactory<EuchreModel>()
		{
			@Override
			public GameView createView(EuchreModel model, int seat,
					PlayerInfo info)
			{
				return new RandomPlayer(model, seat);
			}
		}, false);
		result.register("@Eileen", null, new ViewFactory<EuchreModel>()
		{
			@Override
			public GameView createView(EuchreModel model, int seat,
					PlayerInfo info)
			{
				return new HeuristicPlayer(model, seat);
			}
		}, true);
		return result;
	}

	/**
	 * Supplies EuchreGameFactory, which builds the model and the EuchreRules controller over it.
	 */
	@Override
	public GameFactory<?, ?> getModelFactory()
	{
		return new EuchreGameFactory();
	}

}
