package org.fenrenex.games.card.euchre.ai;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.games.card.euchre.EuchreRuleChecker;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.util.RandomGenerator;

/**
 * A Euchre player powered by heuristics.
 */
public class HeuristicPlayer extends AbstractPlayer {

	private CardTracker cardTracker;

	private Suit trumpSuit;

	private Cards hand;

	private int teamParity;

	private int opponentParity;

	private int partnerSeat;

	private int trickStarterSeat;

	private int winnerSeat;

	private Card ledCard;

	private Suit leadSuit;

	private Card winningCard;

	public HeuristicPlayer(EuchreModel model, int seat) {
		super(model, seat);
	}

	/**
	 * Returns a Cards object containing all input cards containing a given suit.
	 * Off-suit Jacks are treated as the trump suit.
	 */
	private Cards cardsOfSuit(Cards cards, Suit findSuit) {
		// Asking for a non-trump suit leaves out that suit's Jack when it counts as trump.
		Cards result = new Cards();
		for (Card card : cards) {
			Suit suit = EuchreRuleChecker.effectiveSuit(card, trumpSuit);
			if (suit == findSuit)
				result.add(card);
		}
		return result;
	}

	/**
	 * Returns a Cards object containing all trump suit cards in cards that are
	 * high enough to beat the card in question. Only cards whose own suit is the
	 * trump suit are considered.
	 */
	private Cards trumpsBeating(Cards cards, Card card) {
		Cards result = new Cards();
		for (Card trumpCard : cards) {
			Suit suit = trumpCard.getSuit();
			if (suit == trumpSuit && EuchreRuleChecker.beatsOnTrump(trumpCard, card, trumpSuit))
				result.add(trumpCard);
		}
		return result;
	}

	/**
	 * Returns null for an empty set.
	 */
	private Card highestCard(Cards cards) {
		int n = cards.size();
		Card highestCard = null;
		for (int i = 0; i < n; ++i) {
			Card card = cards.get(i);
			if (highestCard == null || EuchreRuleChecker.isHigherRank(card, highestCard))
				highestCard = card;
		}
		return highestCard;
	}

	/**
	 * Skips cards whose effective suit is not trump, so the left bower counts; null means no trump
	 * was present.
	 */
	private Card highestTrump(Cards cards) {
		int n = cards.size();
		Card highestCard = null;
		for (int i = 0; i < n; ++i) {
			Card card = cards.get(i);
			Suit suit = EuchreRuleChecker.effectiveSuit(card, trumpSuit);
			if (suit == trumpSuit && (highestCard == null || EuchreRuleChecker.beatsOnTrump(card, highestCard, trumpSuit)))
				highestCard = card;
		}
		return highestCard;
	}

	/**
	 * Counts cards by effective suit and returns the suit with the most. The scan starts at the
	 * printed suit of the first card and wraps around, so on a tie the suit reached first from
	 * there wins, not the lowest ordinal. Requires at least one card.
	 */
	private Suit longestSuit(Cards cards) {
		int[] tallies = new int[4];
		for (Card card : cards) {
			Suit suit = EuchreRuleChecker.effectiveSuit(card, trumpSuit);
			++tallies[suit.ordinal()];
		}
		int start = cards.get(0).getSuit().ordinal();
		int result = start;
		int n = 4;
		for (int i = 1; i < n; ++i) {
			int ordinal = (i + start) % n; // eliminate suit order bias
			if (tallies[result] < tallies[ordinal])
				result = ordinal;
		}
		return Suit.values()[result];
	}

	private Card lowestCard(Cards cards) {
		int n = cards.size();
		Card lowestCard = null;
		for (int i = 0; i < n; ++i) {
			Card card = cards.get(i);
			if (lowestCard == null || EuchreRuleChecker.isHigherRank(lowestCard, card))
				lowestCard = card;
		}
		return lowestCard;
	}

	private Card lowestTrump(Cards cards) {
		int n = cards.size();
		Card lowestCard = null;
		for (int i = 0; i < n; ++i) {
			Card card = cards.get(i);
			Suit suit = EuchreRuleChecker.effectiveSuit(card, trumpSuit);
			if (suit == trumpSuit && (lowestCard == null || EuchreRuleChecker.beatsOnTrump(lowestCard, card, trumpSuit)))
				lowestCard = card;
		}
		return lowestCard;
	}

	private Cards nonTrumpCards(Cards cards) {
		Cards result = new Cards();
		for (Card card : cards) {
			Suit suit = EuchreRuleChecker.effectiveSuit(card, trumpSuit);
			if (suit != trumpSuit)
				result.add(card);
		}
		return result;
	}

	/**
	 * Returns the suit with the fewest cards, ignoring suits with none, with the same wrap-around
	 * tie rule and non-empty precondition as longestSuit. Example: tallies {2,1,0,3} starting at
	 * ordinal 0 give ordinal 1, because the empty ordinal 2 is skipped.
	 */
	private Suit shortestSuit(Cards cards) {
		int[] tallies = new int[4];
		for (Card card : cards) {
			Suit suit = EuchreRuleChecker.effectiveSuit(card, trumpSuit);
			++tallies[suit.ordinal()];
		}
		int start = cards.get(0).getSuit().ordinal();
		int result = start;
		int n = 4;
		for (int i = 1; i < n; ++i) {
			int ordinal = (i + start) % n; // eliminate suit order bias
			if (tallies[ordinal] > 0 && (tallies[result] == 0 || tallies[result] > tallies[ordinal]))
				result = ordinal;
		}
		return Suit.values()[result];
	}

	private Suit effectiveSuit(Card card) {
		return EuchreRuleChecker.effectiveSuit(card, trumpSuit);
	}

	private Cards trumpCards(Cards cards) {
		Cards result = new Cards();
		for (Card card : cards) {
			Suit suit = EuchreRuleChecker.effectiveSuit(card, trumpSuit);
			if (suit == trumpSuit)
				result.add(card);
		}
		return result;
	}

	/**
	 * Returns true iff we should favor making the trump call.
	 */
	private boolean isStrongHand() {
		// Judged on the full hand, not only the legal cards in the hand field. Any lone player
		// makes this false; otherwise any single rule below is enough.
		Cards handCards = model.getPlayerCards(seat);
		ArrayList trumpCards = trumpCards(handCards);

		// strategically evaluate current model state
		if (model.isAnyAlone())
			return false;
		if (trumpCards.size() >= 3)
			return true;
		if (trumpCards.size() == 2 && trumpCards.contains(EuchreRuleChecker.getTrumpJack(trumpSuit)))
			return true;
		if (model.getTrickCount(teamParity) >= 1)
			return true;

		// holding the right bower
		if (trumpCards.contains(Card.of(Face.JACK, trumpSuit)))
			return true;

		Cards nontrumpCards = nonTrumpCards(handCards);
		ArrayList offAces = nontrumpCards.filterFace(Face.ACE);
		EnumSet distinctSuits = nontrumpCards.suitsPresent();
		// single or double off-suit ace backed up by few suits and a trump
		if (offAces.size() >= 2)
			return true;
		if (offAces.size() == 1 && distinctSuits.size() <= 2 && trumpCards.size() == 1)
			return true;
		return false;
	}

	private boolean isLeftBower(Card card) {
		return card.getFace() == Face.JACK && card.getSuit() != trumpSuit && effectiveSuit(card) == trumpSuit;
	}

	private boolean isRightBower(Card card) {
		return card.getSuit() == trumpSuit && card.getFace() == Face.JACK;
	}

	/**
	 * Tries to find the best off-suit ace to play: from the longest suit if the
	 * leader is the next seat, otherwise from the shortest suit.
	 */
	private Card playOffSuitAce() {
		Cards cards = nonTrumpCards(hand);
		Cards aceCards = cards.filterFace(Face.ACE);
		if (aceCards.isEmpty())
			return null;

		// refine the cards to include just the suits of off-suit aces
		EnumSet aceSuits = aceCards.suitsPresent();
		// Narrowing to the ace suits makes the suit picked below one whose ace we hold.
		cards = cards.filterSuits(aceSuits);

		// if the next seat is the leader, play from the longest suit
		return Card.of(Face.ACE, model.getLeader() == (seat + 1) % 4 ? longestSuit(cards) : shortestSuit(cards));
	}

	/**
	 * Plays the last card of the trick. If our partner is winning the trick, plays
	 * our lowest card; otherwise tries to win it with a trump.
	 */
	private Card playLastTrump() {
		// our partner is winning the trick: play low
		if (winnerSeat == partnerSeat)
			return lowestPlayableCard();

		// try to take the trick with a trump
		Card card = playTrumpOverLead();
		if (card != null)
			return card;

		return null;
	}

	/**
	 * Chooses a card by heuristics depending on our position in the current
	 * trick. Returns null if no heuristic applies.
	 */
	private Card playFromPosition() {

		// no heuristic play in the last trick
		int trick = model.getTrick();
		if (trick >= 4)
			return null;

		// in the fourth trick only the previous trick starter and the seat after it
		// play by heuristics
		if (trick == 3) {
			if (seat != trickStarterSeat && seat != (trickStarterSeat + 1) % 4)
				return null;
		}

		// initialize round state
		initRound();
		int trickStarter = model.getTrickStarter();
		int relative = (seat - trickStarter + 4) % 4;
		switch (relative) {
		case 0: // we start the trick
			return playAsTeam();
		case 1: // second position
			return noCardFirst();
		case 2: // third position
			return noCardSecond();
		case 3: // last position
			return playLastTrump();
		default:
			return null;
		}
	}

	/**
	 * Leads intelligently.
	 */
	private Card playWhenLeading() {

		// if our side is the leader, lead from strength
		if (model.getLeader() % 2 == teamParity)
			return playAsTeamLeader();

		return playWhenFollowing();
	}

	/**
	 * Plays a card when the other side is the leader: an off-suit ace with a weak
	 * hand, otherwise a low card from the longest off-suit.
	 */
	private Card playWhenFollowing() {

		// with a weak hand, try an off-suit ace
		Card card = null;
		if (!isStrongHand()) {
			card = playOffSuitAce();
		}
		if (card != null)
			return card;

		// otherwise play low from the longest off-suit
		return playFallbackCard();
	}

	private Card playAsTeamLeader() {

		// lead trump if we are the leader
		if (model.getLeader() == seat) {
			return leadTrumpHighest();
		}

		// otherwise play a trump if we have one
		Card card = playLowTrump();
		if (card != null)
			return card;

		// determine cards of suits in which we do not hold the ace
		Cards allCards = model.getPlayerCards(seat);
		ArrayList playableAces = allCards.filterFace(Face.ACE);
		// Keeps cards whose effective suit has no ace in our hand; for trumps that means the ace
		// of trump. Example with neither suit trump: holding the ace and 9 of hearts plus the 10
		// of spades, only the 10 of spades qualifies.
		Cards playableCards = new Cards();
		for (Card handCard : allCards) {
			Card testAce = Card.of(Face.ACE, effectiveSuit(handCard));
			boolean qualify = !playableAces.contains(testAce);
			if (qualify)
				playableCards.add(handCard);
		}

		// play low from those suits
		if (!playableCards.isEmpty())
			return lowestCard(playableCards);
		return null;
	}

	private Card playAsTeam() {
		// first trick of the round
		if (model.getTrick() == 0)
			return playWhenLeading();

		// the other side is the leader
		if (model.getLeader() % 2 == opponentParity)
			return playWhenSafe();

		// our side is the leader
		return playTrumpDefense();
	}

	/**
	 * Plays a trump if we believe we have control of the trick.
	 */
	private Card playWhenSafe() {
		if (hasControlOfTrick())
			return playHighestOrLowest();
		return null;
	}

	/**
	 * Returns our off-suit cards that are the highest remaining cards of their
	 * suits.
	 */
	private Cards winningOffSuitCards() {

		// find cards for other suits that are higher than the opponents' max
		Cards result = new Cards();
		for (Suit suit : Suit.values()) {
			if (suit == trumpSuit)
				continue;
			Cards winnings = winningCardsOfSuit(suit);
			result.addAll(winnings);
		}
		return result;
	}

	/**
	 * Plays our highest trump if no unseen trump beats it.
	 */
	private Card playTrumpDefense() {
		// play highest
		ArrayList ourTrumps = cardsOfSuit(hand, trumpSuit);
		Cards theirTrumps = cardsOfSuit(cardTracker.getUnseenCards(), trumpSuit);
		// Pooling our trumps with the unseen ones lets one comparison tell whether ours is on top.
		// With no trump anywhere the result is null and nothing is played.
		theirTrumps.addAll(ourTrumps);
		Card card = highestTrump(theirTrumps);
		if (ourTrumps.contains(card))
			return card;

		return null;
	}

	/**
	 * Works on a copy of our trumps, so removing cards leaves hand unchanged. Examples: right and
	 * left bower lead the left; A, K, 9 of trump lead the ace; A, Q, 9 lead the queen; a highest
	 * trump below the ace leads the second highest. The left bower leads itself only with the ace
	 * next, otherwise the third trump, and with just two trumps the second one.
	 */
	private Card leadTrumpHighest() {

		// if we have trump, lead it highest
		Cards cards = cardsOfSuit(hand, trumpSuit);
		if (cards.isEmpty())
			return null;
		Card card = highestTrump(cards);
		cards.remove(card);
		if (cards.isEmpty())
			return card;

		Card otherTrump = highestTrump(cards);
		cards.remove(otherTrump);

		// with the right bower, lead the left bower if we hold it too
		if (isRightBower(card)) {
			if (isLeftBower(otherTrump))
				return otherTrump;
			return card;
		}

		if (cards.isEmpty())
			return otherTrump;

		Card thirdTrump = highestTrump(cards);

		// with the left bower, lead it only when the ace comes next
		if (isLeftBower(card)) {
			if (otherTrump.getFace() == Face.ACE)
				return card;
			return thirdTrump;
		} else {
			if (card.getFace() != Face.ACE) {
				return otherTrump;
			} else {
				if (otherTrump.getFace() == Face.KING)
					return card;
				return otherTrump;
			}
		}
	}

	/**
	 * Returns our highest trump card. If that is the left bower and our next trump
	 * is not the ace, returns the next trump instead.
	 */
	private Card playLowTrump() {
		Cards cards = cardsOfSuit(hand, trumpSuit);
		if (cards.isEmpty())
			return null;
		Card card = highestTrump(cards);
		if (!isLeftBower(card))
			return card;

		cards.remove(card);
		if (cards.isEmpty())
			return card;

		Card otherTrump = highestTrump(cards);

		// keep the left bower only if the ace is our next trump
		Face face = otherTrump.getFace();
		return face == Face.ACE ? card : otherTrump;
	}

	/**
	 * Returns the set of cards of one suit that we can win with the high cards
	 * first. Trump is considered to include off-suit jacks.
	 */
	private Cards winningCardsOfSuit(Suit suit) {
		// find the highest unseen card of this suit and ensure we have it
		Cards result = new Cards();
		Cards unseen = cardsOfSuit(cardTracker.getUnseenCards(), suit);
		ArrayList ourCards = cardsOfSuit(model.getPlayerCards(seat), suit);
		// Pooling our cards with the unseen ones, as playTrumpDefense does, lets the highest one
		// be ours.
		unseen.addAll(ourCards);
		// Each pass takes the highest unseen card only while we hold it, so the result runs down
		// from the top and stops at the first card we lack. Every pass removes one card, so the
		// loop ends.
		for (;;) {
			if (unseen.isEmpty())
				break;
			Card highest = suit == trumpSuit ? highestTrump(unseen) : highestCard(unseen);
			if (!ourCards.contains(highest))
				break;
			result.add(highest);
			unseen.remove(highest);
		}
		return result;
	}

	/**
	 * Plays our highest trump if it is the highest unseen trump, otherwise our
	 * lowest trump.
	 */
	private Card playHighestOrLowest() {

		// return top trump
		Cards cards = cardsOfSuit(hand, trumpSuit);
		if (cards.isEmpty())
			return null;
		Card card = highestTrump(cards);
		Cards pool = cardsOfSuit(cardTracker.getUnseenCards(), trumpSuit);
		// Our trumps are pooled with the unseen ones, as in playTrumpDefense, so with no unseen
		// trump above ours the highest is played.
		pool.addAll(cards);
		Card unseenHighest = highestTrump(pool);
		return card.equals(unseenHighest) ? card : lowestTrump(cards);
	}

	/**
	 * Gives dummy low off-suit cards to the seats whose partner plays alone, so
	 * that the search sees a full hand for them.
	 */
	private void distributeCards(int plies, int trickStarter, int currentPlayer, Cards tableCards, Cards[] seatCards) {

		// distribute random plays
		Cards plays = lowCardsOfOffSuits();
		// Seats reached before currentPlayer in this trick have already played, so one of their
		// dummy cards goes on the table and the rest into their hand. Example with plies 3: such a
		// seat gets one table card and two hand cards, while a seat after currentPlayer gets three
		// hand cards. The pool holds six cards, the 7 and 8 of each off-suit.
		boolean before = true;
		for (int ply = 0; ply < 4; ++ply) {
			// Shadows the seat field; this is the seat at this position in the trick.
			int seat = (trickStarter + ply) % 4;
			if (seat == currentPlayer)
				before = false;

			// only for players whose partner goes alone
			boolean alone = model.isGoingAlone((seat + 2) % 4);
			if (!alone)
				continue;

			// determine how many plays to allocate
			int toDo = plies;
			if (before) {
				tableCards.setAt(seat, plays.popLast());
				--toDo;
			}

			// perform distribution
			for (int i = 0; i < toDo; ++i) {
				seatCards[seat].add(plays.popLast());
			}
		}
	}

	/**
	 * Plays a low card from the longest off-suit, moving up through touching
	 * cards we also hold.
	 */
	private Card playFallbackCard() {

		// play the longest suit
		Cards fallbackCards = nonTrumpCards(hand);
		if (fallbackCards.isEmpty())
			return null;
		Suit fallbackSuit = longestSuit(fallbackCards);
		Cards longestSuitCards = cardsOfSuit(fallbackCards, fallbackSuit);

		System.err.println("longest suit: " + fallbackSuit + ", cards: " + longestSuitCards);
		Card lowestCard = lowestCard(longestSuitCards);
		for (;;) {
			if (lowestCard.getFace() == Face.ACE)
				return lowestCard;
			Card nextRank = EuchreRuleChecker.nextRankOrTrump(lowestCard, trumpSuit);
			if (!longestSuitCards.contains(nextRank))
				return lowestCard;
			lowestCard = nextRank;
		}
	}

	/**
	 * Returns the lowest playable card. Tries to avoid breaking in trump. Off-suit
	 * Jacks are considered to be trump.
	 */
	private Card lowestPlayableCard() {
		Cards cards = nonTrumpCards(hand);
		if (!cards.isEmpty())
			return lowestCard(cards);
		else
			return lowestTrump(hand);
	}

	/**
	 * Returns true iff the hand state indicates we can believe we have control of
	 * the trick.
	 */
	private boolean hasControlOfTrick() {

		// with only trump left we have control
		Cards remainingCards = nonTrumpCards(hand);
		if (remainingCards.isEmpty())
			return true;

		// trump that has already been played
		ArrayList opponentTrump = cardsOfSuit(cardTracker.getPlayedCards(), trumpSuit);

		int opponentCount = model.getTrickCount(opponentParity);
		if (opponentCount == 2) {

			// if trump has been played, see whether our highest trump is the
			// highest still out
			if (!opponentTrump.isEmpty()) {

				ArrayList ourTrump = cardsOfSuit(hand, trumpSuit);

				Cards potentialTrump = cardsOfSuit(cardTracker.getUnseenCards(), trumpSuit);
				potentialTrump.addAll(ourTrump); // include our own trump

				Card highestOpponentTrump = highestTrump(potentialTrump);
				if (ourTrump.contains(highestOpponentTrump))
					return true;
			}

			// our partner is known to hold no trump
			Cards trumpCards = cardsOfSuit(cardTracker.getSeatCards(partnerSeat), trumpSuit);
			if (trumpCards.isEmpty())
				return true;
		}

		// otherwise we need at least two sure off-suit winners
		Cards nonTrumpWinnables = winningOffSuitCards();
		if (nonTrumpWinnables.size() >= 2)
			return true;
		return false;
	}

	/**
	 * Returns our lowest trump that can take the trick when the opponents are
	 * winning it and trump was not led; otherwise returns null.
	 */
	private Card playTrumpOverLead() {

		// nothing to do if our side is winning the trick or trump was led
		if (winnerSeat % 2 == teamParity)
			return null;
		if (leadSuit == trumpSuit)
			return null;

		// if the winning card is a trump, we have to beat it
		Cards candidates = trumpCards(hand);
		// winningCard is the card now winning the trick. If it is not trump, any trump of ours wins,
		// so the lowest one is enough.
		if (effectiveSuit(winningCard) == trumpSuit) {

			candidates = trumpsBeating(candidates, winningCard);

			// we cannot beat the winning trump
			if (candidates.size() < 1)
				return null;
		}
		return lowestTrump(candidates);
	}

    /**
     * Inverse of lowerTrump: turns a card chosen by the search back into the real trump card. For
     * example, a lowered QUEEN becomes the real ACE and a lowered ACE becomes the Jack of trump.
     * Cards outside the trump suit pass through, and a trump face that lowering never produces,
     * such as SEVEN, throws.
     */
    private static Card raiseCard(Card c, Suit trumpSuit)
    {
        if(c.getSuit() != trumpSuit) { return c; }

        switch(c.getFace())
        {
            case EIGHT:
                return Card.of(Face.NINE, trumpSuit);
            case NINE:
                return Card.of(Face.TEN, trumpSuit);
            case TEN:
                return Card.of(Face.QUEEN, trumpSuit);
            case QUEEN:
                return Card.of(Face.ACE, trumpSuit);
            case KING:
                return EuchreRuleChecker.getTrumpJack(trumpSuit);
            case ACE:
                return Card.of(Face.JACK, trumpSuit);
            case JACK:
                return Card.of(Face.KING, trumpSuit);
            default:
                throw new RuntimeException(String.valueOf(c));
        }
    }

	/**
	 * Maps trumps onto plain face order so the search can rank them by face alone. The Jack of
	 * trump becomes ACE, any other effective trump (the off-suit Jack) KING, ACE QUEEN, KING JACK,
	 * QUEEN TEN, TEN NINE and NINE EIGHT. Non-trump cards come back unchanged, and a trump below
	 * NINE throws.
	 */
	private static Card lowerTrump(Card c, Suit trumpSuit)
	{
		// Null passes through, so empty table slots keep their seat position.
		if(c == null) { return null; }
		Suit s = EuchreRuleChecker.effectiveSuit(c, trumpSuit);
		if(s != trumpSuit) { return c; }
		Face f;
		if(c.getSuit() != trumpSuit) { f = Face.KING; }
		else {
			switch (c.getFace()) {
			    case JACK:
			        f = Face.ACE;
			        break;
			    case ACE:
			        f = Face.QUEEN;
			        break;
			    case KING:
			        f = Face.JACK;
			        break;
			    case QUEEN:
			        f = Face.TEN;
			        break;
			    case TEN:
			        f = Face.NINE;
			        break;
			    case NINE:
			        f = Face.EIGHT;
			        break;
			    default:
			        throw new RuntimeException(String.valueOf(c));
			}
		}
		return Card.of(f, trumpSuit);
	}

	/**
	 * Builds a new set with one output per input, in the same order and keeping null entries; the
	 * argument is left as it is.
	 */
	private static Cards lowerTrumps(Cards cards, Suit trumpSuit)
	{
		Cards result = new Cards();
		for(Iterator i = cards.iterator(); i.hasNext(); )
		{
			Card c = (Card)i.next();
			c = lowerTrump(c, trumpSuit);
			result.add(c);
		}
		return result;
	}

	/**
	 * Initializes the round state used by the heuristic plays.
	 */
	private void initRound() {

		// initialize the trump suit
		this.trumpSuit = model.getTrump();

		// initialize team parities and partner position
		this.teamParity = seat % 2;
		this.opponentParity = (teamParity + 1) % 2;
		this.partnerSeat = (seat + 2) % 4;

		this.cardTracker = new CardTracker(model, seat, 2);

		// initialize play state. First get information about the model
		Cards trick = model.getTableCards();
		trickStarterSeat = model.getTrickStarter();
		// winnerSeat and winningCard describe the card currently winning the trick, not the first
		// card played; ledCard is the trick starter's card.
		winnerSeat = EuchreRuleChecker.winningSeatFrom(trumpSuit, trickStarterSeat, trick);
		winningCard = trick.getAt(winnerSeat);
		ledCard = trick.getAt(trickStarterSeat);
		if (ledCard != null)
			leadSuit = ledCard.getSuit();

		// initialize the hand card set with the legal cards
		this.hand = new Cards();
		Cards playerCards = model.getPlayerCards(seat);
		for (Card card : playerCards) {
			// hand holds only cards that are legal to follow, while methods that read
			// model.getPlayerCards see the whole hand.
			boolean follow = rules.isLegalFollow(seat, card);
			if (!follow)
				continue;
			hand.add(card);
		}
	}

	/**
	 * Returns a Cards object containing the 7 and 8 of each off-suit.
	 */
	private Cards lowCardsOfOffSuits() {
		Cards result = new Cards();
		Suit trumpSuit = model.getTrump();
		for (Suit suit : Suit.values()) {
			if (suit == trumpSuit)
				continue;
			result.add(Card.of(Face.SEVEN, suit));
			result.add(Card.of(Face.EIGHT, suit));
		}
		return result;
	}

	@Override
	protected boolean shouldAcceptTrump() {
		TrumpEvaluator evaluator = new TrumpEvaluator(this.model, this.seat);
		return evaluator.shouldCallTrump();
	}

	@Override
	protected Card chooseDiscard() {
		// Any non-trump is preferred over any trump. Among non-trumps, a singleton that is not an
		// ace comes first, since discarding it voids the suit; once one is found, only a singleton
		// with a lower Face ordinal replaces it. Otherwise the card with the lowest Face ordinal
		// wins. A trump is chosen only when the whole hand is trump, and then the lowest one.
		// Requires a non-empty hand.
		Cards hand = model.getPlayerCards(seat);
		int suitTallies[] = new int[4];
		Card bestCard = hand.getAt(0);
		Suit trumpSuit = model.getTrump();
		for(Card card : hand)
			++suitTallies[EuchreRuleChecker.effectiveSuit(card, trumpSuit).ordinal()];
		boolean tryOffSuits = false;
		for(Card card : hand)
		{
			System.err.println("contemplating " + card);
			Suit newSuit = EuchreRuleChecker.effectiveSuit(card, trumpSuit);
			Suit oldSuit = EuchreRuleChecker.effectiveSuit(bestCard, trumpSuit);
			if(newSuit == trumpSuit)
			{
				if(oldSuit == trumpSuit && EuchreRuleChecker.beatsOnTrump(bestCard, card, trumpSuit))
					bestCard = card;
			} 
			else if(oldSuit == trumpSuit)
			{
				// Leaving trump for this card: remember whether it already voids a suit.
				tryOffSuits = suitTallies[newSuit.ordinal()] == 1 && card.getFace() != Face.ACE;
				bestCard = card;
			}
			else if(tryOffSuits)
			{
				if(suitTallies[newSuit.ordinal()] == 1 && bestCard.getFace().ordinal() > card.getFace().ordinal())
					bestCard = card;
			} 
			else if(suitTallies[newSuit.ordinal()] == 1 && card.getFace() != Face.ACE)
			{
				bestCard = card;
				tryOffSuits = true;
			} 
			else if(bestCard.getFace().ordinal() > card.getFace().ordinal())
			{
				bestCard = card;
			}
		}

		return bestCard;
	}

	@Override
	protected boolean shouldGoAlone() {
		TrumpEvaluator evaluator = new TrumpEvaluator(this.model, this.seat);
		return evaluator.shouldGoAlone();
	}

	@Override
	protected Card choosePlay() {
		
		Card card;
		
		// try the heuristic plays first
		card = playFromPosition();
		if (card != null)
			return card;

		// Only reached when the heuristics return null; the move then comes from a sampled search
		// over estimated hands.
		CardPicker picker = new CardPicker(20000, new HandBoundsVisitor(model));

		RandomGenerator generator = model.getPrivateModel(seat)
				.getRandomGenerator();

		Suit trumpSuit = model.getTrump();

		// number of tricks still to be played
		int plies = 5 - model.getTrick();

		int trickStarter = model.getTrickStarter();
		int currentPlayer = model.getCurrentPlayer();
		Cards tableCards = model.getTableCards();

		CardTracker tracker = new CardTracker(model, seat, 0);

		// the search works on lowered trump ranks
		tableCards = lowerTrumps(tableCards, trumpSuit);

		// set hand for estimated seats
		Cards[] seatCards = new Cards[4];
		// Lowered to match the lowered table cards, since the search must see one card encoding
		// throughout.
		for (int seat = 0; seat < 4; ++seat) {
			seatCards[seat] = lowerTrumps(tracker.getSeatCards(seat), trumpSuit);
		}

		// fill the hands of the players sitting out
		distributeCards(plies, trickStarter, currentPlayer, tableCards, seatCards);

		Card bestCard = picker.chooseCard(generator,
				trumpSuit,
				plies, seatCards, trickStarter, currentPlayer, tableCards);

		// The search answers in lowered ranks, so the card must be mapped back before it is played
		// from the real hand.
		bestCard = raiseCard(bestCard, trumpSuit);
		return bestCard;
	}

	@Override
	protected Suit chooseTrumpSuit() {
		TrumpEvaluator evaluator = new TrumpEvaluator(this.model, this.seat);
		return evaluator.chooseSuit();
	}
	
	private Card noCardFirst()
	{
		return null;
	}

	private Card noCardSecond()
	{
		return null;
	}

}
