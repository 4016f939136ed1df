package org.fenrenex.games.card.euchre.ai;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.games.card.euchre.EuchreRuleChecker;
import org.fenrenex.games.card.euchre.model.EuchreModel;

/**
 * Tracks known, played, unseen, and possible card locations for a Euchre AI
 * seat. The tracker propagates public information through completed tricks and
 * the current trick to infer likely holders of kings, aces, and led suits.
 */
public class CardTracker
{
	private final EuchreModel model;

	private final int seat;

	private final Cards unseenCards;
	private final Cards playedCards;
	private final Cards leadCards;
	private final EnumMap<Suit, Integer> kingSeats;
	private final EnumMap<Suit, Integer> aceSeats;
	private final EnumSet<Suit> suitsLed;
	private final Cards[] posCards;
	private final Cards[] possibleKings;
	private final Cards[] possibleAces;

	/**
	 * Builds a card tracker from the current model and refines its inferred card
	 * locations to the requested depth.
	 *
	 * @param model the game model containing current hands and play history
	 * @param seat the AI seat to track
	 * @param level the inference depth; level 1 resolves kings and level 2 also
	 *        resolves aces
	 */
	public CardTracker(EuchreModel model, int seat, int level)
	{
		// Local data
		this.model = model;
		this.seat = seat;
		unseenCards = new Cards();
		playedCards = new Cards();
		leadCards = new Cards();
		kingSeats = new EnumMap<>(Suit.class);
		aceSeats = new EnumMap<>(Suit.class);
		suitsLed = EnumSet.noneOf(Suit.class);
		posCards = new Cards[4];
		possibleKings = new Cards[4];
		possibleAces = new Cards[4];
		for (int i = 0; i < 4; i++)
		{
			posCards[i] = new Cards();
			possibleKings[i] = new Cards();
			possibleAces[i] = new Cards();
		}

		// Start with all cards as unknown
		initHands();

		final EuchreRuleChecker rules = new EuchreRuleChecker(model);

		// Trump played on
		final Suit trump = model.getTrump();

		int leader = rules.getLeadSeat();
		for (int trick = 0; trick < model.getTrick(); trick++)
			leader = processTrick(model.getTrickHistory(trick), leader, leader);
		final int leadPlayer = model.getTrickStarter();
		// If the current player is the trick starter, nothing is on the table yet. Otherwise only
		// the seats before the current player are read.
		if (model.getCurrentPlayer() != leadPlayer)
			processTrick(model.getTableCards(), leadPlayer, model.getCurrentPlayer());
		// Level 0 keeps only the raw follow-suit inferences.
		if (level >= 1)
			resolveKings();
		if (level >= 2)
			resolveAces();
	}

	/**
	 * Assigns unresolved kings to the seat believed to hold them based on the
	 * accumulated place-holder card sets.
	 */
	private void resolveKings()
	{
		final int leader = model.getLeader();
		for (int i = 0; i < 4; i++)
		{
			final int seat = (leader + i) % 4;
			final ArrayList<Card> ckings = possibleKings[seat];
			final ArrayList<Card> ccards = posCards[seat];
			// A possible king still in this seat's set is removed from every other seat, which
			// assigns it here. Earlier seats from the leader claim first.
			for (Card king : ckings)
			{
				if (ccards.contains(king))
					removeExcept(king, seat);
			}
		}
	}

	/**
	 * Removes a seat's possible aces from its card set when another seat may also
	 * hold them.
	 */
	private void resolveAces()
	{
		final int leader = model.getLeader();
		for (int i = 0; i < 4; i++)
		{
			final int seat = (leader + i) % 4;
			// Only posCards is modified, so iterating possibleAces is unaffected.
			final Iterator<Card> iter = possibleAces[seat].iterator();
			while (iter.hasNext())
			{
				final Card card = iter.next();
				removeIfHeldElsewhere(seat, card);
			}
		}
	}

	/**
	 * Initializes all non-seat hands to the unknown card pool at the start of
	 * inference.
	 */
	private void initHands()
	{
		for (Suit suit : Suit.values())
		{
			// The pack is 24 cards: six faces in each of four suits.
			for (final Face face : EnumSet.of(Face.NINE, Face.TEN, Face.JACK, Face.QUEEN, Face.KING, Face.ACE))
				unseenCards.add(Card.of(face, suit));
		}

		// Copy cards from the model
		posCards[seat].replaceContents(model.getPlayerCards(seat));

		// Unknown cards for all players
		unseenCards.removeAll(posCards[seat]);
		for (int pos = 0; pos < 4; pos++)
		{
			if (pos != seat)
				posCards[pos].replaceContents(unseenCards);
		}
		// The own seat gets its own copy, separate from the unseen pool.
		posCards[seat] = new Cards(model.getPlayerCards(seat));

		// Adjust for alone
		for (int team = 0; team < 2; team++)
		{
			final int alone = model.getAlone(team);
			// The partner of a player going alone sits out and holds nothing.
			if (alone >= 0)
				posCards[(alone + 2) % 4].clear();
		}
	}

	/**
	 * Processes one trick, updates known play history, and infers seat-specific
	 * suit limitations and possible holdings from follow-suit behavior.
	 *
	 * @param cards the table cards for the trick
	 * @param lead the seat whose card begins the trick
	 * @param last the seat at which processing of the trick stops
	 * @return the seat holding the winning card of the processed cards
	 */
	private int processTrick(Cards cards, int lead, int last)
	{
		final Suit trumpSuit = model.getTrump();
		int first = lead;
		Card winningCard = cards.getAt(lead);
		leadCards.add(winningCard);
		unseenCards.remove(winningCard);
		playedCards.add(winningCard);
		removeFromAll(winningCard);
		Suit leadSuit = EuchreRuleChecker.effectiveSuit(winningCard, trumpSuit);
		suitsLed.add(leadSuit);
		while (true)
		{
			lead = (lead + 1) % 4;
			// Skips the seat whose partner is playing alone.
			if (model.getAlone(lead % 2) == ((lead + 2) % 4))
				lead = (lead + 1) % 4;
			// Stops before reading the card of seat last.
			if (lead == last)
				break;
			final Card nextCard = cards.getAt(lead);
			unseenCards.remove(nextCard);
			playedCards.add(nextCard);
			if (EuchreRuleChecker.beats(nextCard, winningCard, trumpSuit))
			{
				winningCard = nextCard;
				first = lead;
			}
			// Drops the played card from every seat's set.
			removeFromAll(nextCard);
			Suit nextSuit = EuchreRuleChecker.effectiveSuit(nextCard, trumpSuit);
			// A seat that does not follow the led effective suit has no cards of it left.
			if (nextSuit != leadSuit)
			{
				removeSuit(posCards[lead], leadSuit);
				if (nextSuit == trumpSuit)
				{
					if (first == ((lead + 2) % 4))
					{
						Suit winSuit = EuchreRuleChecker.effectiveSuit(winningCard, trumpSuit);
					}
				}
				else if (nextCard.getFace() == Face.ACE)
				{
					// A seat that throws off an ace is recorded as a possible holder of that
					// suit's king.
					possibleKings[lead].add(Card.of(Face.KING, nextSuit));
					kingSeats.put(nextSuit, lead);
				}
				else
				{
					// Throwing off any other non-trump card records the seat as a possible holder
					// of that suit's ace.
					possibleAces[lead].add(Card.of(Face.ACE, nextSuit));
					aceSeats.put(nextSuit, lead);
				}
			}
		}
		return first;
	}

	/**
	 * Removes a played card from every seat set.
	 */
	private void removeFromAll(Card nextCard)
	{
		for (int pos = 0; pos < 4; pos++)
			posCards[pos].remove(nextCard);
	}

	/**
	 * Removes a card from all seat sets except the seat currently known to hold it.
	 */
	private void removeExcept(Card king, int seat)
	{
		for (int pos = 0; pos < 4; pos++)
		{
			if (pos != (seat))
				posCards[pos].remove(king);
		}
	}

	/**
	 * Removes cards of the requested effective suit from the supplied cards
	 * collection.
	 */
	private void removeSuit(Cards cards, Suit cardSuit)
	{
		final Suit trump = model.getTrump();
		final Iterator<Card> iter = cards.iterator();
		while (iter.hasNext())
		{
			final Card card = iter.next();
			if (EuchreRuleChecker.effectiveSuit(card, trump) == cardSuit)
				iter.remove();
		}
	}

	/**
	 * Removes a card from the seat's possible set when that same card is also
	 * possibly held by another seat.
	 */
	private void removeIfHeldElsewhere(int seat, Card card)
	{
		for (int pos = 0; pos < 4; pos++)
		{
			if (pos != seat && posCards[pos].contains(card))
			{
				posCards[seat].remove(card);
				return;
			}
		}
	}

	public Cards getUnseenCards()
	{
		return unseenCards;
	}

	public Cards getLeadCards()
	{
		return leadCards;
	}

	public Cards getPlayedCards()
	{
		return playedCards;
	}

	/**
	 * Returns the live set, so changes by the caller alter the tracker.
	 */
	public Cards getSeatCards(int ownSeat)
	{
		return posCards[ownSeat];
	}

	/**
	 * Collects all tracked cards of the requested effective suit across all seats.
	 */
	public Cards getCardsOfSuit(Suit suit)
	{
		Cards result = new Cards();
		Suit trump = model.getTrump();
		for (int seat = 0; seat < 4; seat++)
			result.addAllMissing(EuchrePlayerAi.filterBySuit(posCards[seat], suit, trump));
		return result;
	}

	/**
	 * Collects all tracked cards of the requested effective suit belonging to the
	 * selected team.
	 */
	public Cards getTeamCardsOfSuit(Suit suit, int team)
	{
		Cards result = new Cards();
		Suit trump = model.getTrump();
		for (int i = 0; i < 2; i++)
			result.addAllMissing(EuchrePlayerAi.filterBySuit(posCards[i * 2 + team], suit, trump));
		return result;
	}

	/**
	 * Returns whether any tracked seat is currently believed to hold the card.
	 */
	public boolean isHeld(Card cardToCheck)
	{
		for (int seat = 0; seat < 4; seat++)
		{
			if (posCards[seat].contains(cardToCheck))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		return "posCards[0]=" + posCards[0] + ", posCards[1]=" + posCards[1] + ", posCards[2]=" + posCards[2] + ", posCards[3]=" + posCards[3];
	}
}
