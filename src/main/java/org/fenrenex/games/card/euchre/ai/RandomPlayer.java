package org.fenrenex.games.card.euchre.ai;

import java.util.ArrayList;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.move.Move;
import org.fenrenex.games.card.euchre.EuchrePhase;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.AcceptTrump;
import org.fenrenex.games.card.euchre.move.DiscardCard;
import org.fenrenex.games.card.euchre.move.GoAlone;
import org.fenrenex.games.card.euchre.move.PlayCard;
import org.fenrenex.games.card.euchre.move.SelectTrump;
import org.fenrenex.util.RandomGenerator;

/**
 * Euchre player that makes random moves.
 * <p>
 * Cards to discard or play are picked at random from the legal options; trump
 * is accepted and going alone is chosen with a fixed small probability.
 */
public class RandomPlayer extends AbstractPlayer
{
	/**
	 * Constructs a random player.
	 *
	 * @param model the Euchre model to query and act on
	 * @param seat  the seat index of this player in the table
	 */
	public RandomPlayer(EuchreModel model, int seat)
	{
		super(model, seat);
	}

	private RandomGenerator random()
	{
		return model.getPrivateModel(seat).getRandomGenerator();
	}

	@Override
	protected boolean shouldAcceptTrump()
	{
		// Values 0 to 20 pass, so trump is accepted with 21% probability.
		return random().nextInt(100) <= 20;
	}

	@Override
	protected Card chooseDiscard()
	{
		return model.getPlayerCards(seat).randomCard(random());
	}

	@Override
	protected boolean shouldGoAlone()
	{
		// Goes alone with the same 21% probability.
		return random().nextInt(100) <= 20;
	}

	@Override
	public Move nextMove()
	{
		final EuchrePhase phase = model.getPhase();
		switch (phase)
		{
			case ACCEPT_TRUMP:
				return new AcceptTrump(model.getTrumpCard(), shouldAcceptTrump());
			case SELECT_TRUMP:
				return new SelectTrump(chooseTrumpSuit());
			case GO_ALONE:
				return new GoAlone(shouldGoAlone());
			case DISCARD:
			{
				final Card discard = chooseDiscard();
				// The move carries both the card and the index of its first occurrence in the
				// hand.
				final int index = model.getPlayerCards(seat).indexOf(discard);
				return new DiscardCard(discard, index);
			}
			case PLAY:
			{
				final Card play = choosePlay();
				final int index = model.getPlayerCards(seat).indexOf(play);
				return new PlayCard(play, index);
			}
			default:
				// Phases with no move here fail, naming the phase.
				throw new RuntimeException(phase.toString());
		}
	}

	@Override
	protected Card choosePlay()
	{
		final ArrayList<Card> hand = model.getPlayerCards(seat);
		final Cards playableCards = new Cards();
		final int handSize = hand.size();
		for (int n = 0; n < handSize; n++)
		{
			final Card card = hand.get(n);
			// Legality is checked per card together with its position in the hand.
			if (rules.playCard(seat, card, n).isSucceeded())
				playableCards.add(card);
		}
		return playableCards.randomCard(random());
	}

	@Override
	public Suit chooseTrumpSuit()
	{
		// Any suit other than the suit of the turned-up card
		Suit suit;
		do
		{
			// Redraws until the suit differs from the upcard. Three of four suits qualify, so
			// about 4/3 draws are needed on average.
			suit = Suit.values()[random().nextInt(4)];
		}
		while (suit == model.getTrumpCard().getSuit());
		return suit;
	}

	@Override
	public void dispose()
	{
		// Nothing to dispose
	}
}
