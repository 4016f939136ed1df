package org.fenrenex.games.card.euchre.ai;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.games.card.euchre.model.EuchreModel;

/**
 * A {@link Visitor} that restricts candidate hands by per-seat, per-suit
 * bounds on weighted card strength, derived from the bidding and from the
 * cards already played.
 * <p>
 * The bounds are computed in {@link #visit(CardNormalizer)} and each candidate
 * hand is tested against them with {@link #accepts(int[])}.
 */
public class HandBoundsVisitor implements Visitor
{
	private CardNormalizer normalizer;
	private final EuchreModel model;
	private final int[][] minCounts; // [seat][suit]
	private final int[][] maxCounts; // [seat][suit]
	private final int[] counts;
	private final Suit trump;
	private final Suit leftBowerSuit;

	public HandBoundsVisitor(EuchreModel model)
	{
		this.model = model;
		minCounts = new int[4][Suit.values().length];
		maxCounts = new int[4][Suit.values().length];
		counts = new int[4];
		trump = model.getTrump();
		leftBowerSuit = trump.opposite();
	}

	/**
	 * Counts weighted strength by suit for the cards represented by the provided
	 * bitmask. Trump, the same-colour suit and the other suits receive different
	 * weights.
	 */
	private void countCards(int mask)
	{
		// The counts array is shared across seats and calls, so it is zeroed before every hand;
		// accepts reads it straight after.
		for (int suit = 0; suit < 4; suit++)
			counts[suit] = 0;

		while (mask != 0)
		{
			// Isolates the lowest set bit, so each card is visited once; for example, mask 0b1100
			// gives 0b0100, and the next line clears it.
			final int cardBit = mask & -mask;
			mask ^= cardBit;
			final Card card = normalizer.cardAtMask(cardBit);

			final int strength = weightOf(card);
			final int suit = card.getSuit().ordinal();

			counts[suit] += strength;
		}
	}

	/**
	 * Weights follow the printed suit, so the jack of the same-colour suit weighs 0 here and is
	 * not added to trump. For example, trump ace plus king is 17.
	 */
	private int weightOf(Card card)
	{
		final Suit suit = card.getSuit();
		if (suit == trump)
		{
			// Trump suit: every card counts
			switch (card.getFace())
			{
				case ACE:
					return 10;
				case KING:
					return 7;
				case QUEEN:
					return 6;
				case JACK:
					return 5;
				default:
					return 4;
			}
		}
		else if (suit == leftBowerSuit)
		{
			// Same-colour suit: only ace and king count
			switch (card.getFace())
			{
				case ACE:
					return 4;
				case KING:
					return 1;
				default:
					return 0;
			}
		}
		else
		{
			// Off-suits
			switch (card.getFace())
			{
				case ACE:
					return 5;
				case KING:
					return 1;
				default:
					return 0;
			}
		}
	}

	/**
	 * Subtracts the weight of each played card from both bounds of the seat that
	 * played it.
	 */
	private void subtractCards(Cards cards)
	{
		for (int seat = 0; seat < 4; seat++)
		{
			// Cards are indexed by seat. A null entry means that seat has not played to this trick
			// and is skipped.
			final Card card = cards.get(seat);
			if (card == null)
				continue;
			final int strength = weightOf(card);
			final int suit = card.getSuit().ordinal();
			minCounts[seat][suit] -= strength;
			maxCounts[seat][suit] -= strength;
		}
	}

	/**
	 * Recomputes the minimum and maximum accepted strength counts from the current
	 * public game state for all seats.
	 */
	@Override
	public void visit(CardNormalizer normalizer)
	{
		this.normalizer = normalizer;

		for (int seat = 0; seat < 4; seat++)
		{
			for (int suit = 0; suit < 4; suit++)
				maxCounts[seat][suit] = Integer.MAX_VALUE;
		}

		final int dealer = model.getDealer();
		final int leadSeat = model.getLeader();	// Leading player
		final int suitUp = model.getTrumpCard().getSuit().ordinal();
		final int trumpSuit = model.getTrump().ordinal();

		// Crude rules based on the bidding of the seats
		if (!model.isTrumpSelected())
		{
			// Trump call not made yet, upcard visible
			for (int seat = (dealer + 1) % 4; seat != leadSeat; seat = (seat + 1) % 4)
			{
				if (seat == ((dealer + 2) % 4))
					maxCounts[seat][suitUp] = 14;
				else if (seat == dealer)
					maxCounts[seat][suitUp] = 18;
				else
					maxCounts[seat][suitUp] = 22;
			}
			// The lead seat must hold at least this much trump strength, with the threshold
			// depending on its position relative to the dealer.
			if (leadSeat == ((dealer + 2) % 4))
				minCounts[leadSeat][trumpSuit] = 10;
			else if (leadSeat == dealer)
				minCounts[leadSeat][trumpSuit] = 15;
			else
				minCounts[leadSeat][trumpSuit] = 20;
		}
		else
		{
			// Once trump is selected, every seat gets a fixed cap on the upcard suit.
			maxCounts[dealer][suitUp] = 17;
			maxCounts[(dealer + 2) % 4][suitUp] = 12;
			maxCounts[(dealer + 1) % 4][suitUp] = 22;
			maxCounts[(dealer + 3) % 4][suitUp] = 22;
			// The other suits are capped only for the seats before the lead seat.
			for (int seat = (dealer + 1) % 4; seat != leadSeat; seat = (seat + 1) % 4)
			{
				for (int suit = 0; suit < 4; suit++)
				{
					if (suit == suitUp)
						continue;
					if (seat == ((dealer + 2) % 4))
						maxCounts[seat][suit] = 8;
					else
						maxCounts[seat][suit] = 18;
				}
			}
			minCounts[leadSeat][trumpSuit] = 15;
		}

		// The bounds describe whole hands, while candidate masks hold only unplayed cards, so
		// played weight is taken off. A cap of 14 after playing the trump ace (10) leaves 4.
		for (int trick = 0; trick < model.getTrick(); trick++)
		{
			final Cards cards = model.getTrickHistory(trick);
			subtractCards(cards);
		}
		subtractCards(model.getTableCards());
	}

	/**
	 * Returns whether every weighted suit count in the candidate hand falls
	 * within the currently computed per-seat, per-suit min/max bounds.
	 *
	 * @param cards the candidate card masks, one per seat
	 * @return {@code true} if the hand respects all active count restrictions
	 */
	@Override
	public boolean accepts(int[] cards)
	{
		for (int seat = 0; seat < 4; seat++)
		{
			countCards(cards[seat]);
			for (int suit = 0; suit < 4; suit++)
			{
				// Rejects on the first suit outside its range.
				if (counts[suit] < minCounts[seat][suit] || counts[suit] > maxCounts[seat][suit])
					return false;
			}
		}
		return true;
	}
}
