/*
 * Holds one EuchreModel and checks each move against it. Each visitor method (discard, play, go
 * alone, select and accept trump) returns a MoveFailed with a message at the first failed check,
 * or else MoveResult.SUCCEEDED. The static helpers need no model and take trump as an argument:
 * effectiveSuit underlies beats, trumpsIn, nonTrumps and follow legality, and beats in turn feeds
 * winningSeat. The instance helpers read trump, dealer, trick starter and table cards from the
 * model on every call, so their results follow the model's current state. Seats run from 0 to 3
 * and wrap with modulo 4.
 */
package org.fenrenex.games.card.euchre;

import java.util.ArrayList;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.game.MoveSource;
import org.fenrenex.game.move.MoveFailed;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.EuchreMoveVisitor;

/**
 * Euchre rule checks bound to one model: move validation for each phase, plus static helpers for
 * card strength, trump membership and seat order over seats 0 to 3.
 */
public class EuchreRuleChecker implements MoveSource, EuchreMoveVisitor {

	/**
	 * Read on every check and never replaced; the checker keeps no state of its own.
	 */
	private final EuchreModel model;

	public EuchreRuleChecker(EuchreModel model) {
		this.model = model;
	}

	/**
	 * Determines if the attacker beats the defender.
	 * 
	 * @return <code>true</code> if the attacker beats the defender,
	 *         <code>false</code> otherwise
	 */
	public static boolean beats(Card attacker, Card defender, Suit trump) {

		// Effective suits are compared, not printed ones, so jokers and the jack of trump's colour
		// count as trump.
		Suit defenderSuit = effectiveSuit(defender, trump);
		Suit attackerSuit = effectiveSuit(attacker, trump);

		// A trump defender can only be beaten by a higher trump.
		if (defenderSuit == trump) {
			if (attackerSuit == trump) {
				return beatsOnTrump(attacker, defender, trump);
			} else {
				return false;
			}
		}

		// Any trump beats a non-trump defender.
		if (attackerSuit == trump) {
			return true;
		}

		// An off-suit card that is not trump never beats, whatever its face.
		if (attackerSuit != defenderSuit) {
			return false;
		}

		// Both cards share a plain effective suit, so the higher face wins; for example, with
		// spades trump the king of hearts beats the queen of hearts.
		return isHigherRank(attacker, defender);
	}

	/**
	 * Compares face ordinals only, ignoring suit and trump, so callers must settle the suit first.
	 */
	public static boolean isHigherRank(Card attacker, Card defender) {
		Face attackerFace = attacker.getFace();
		Face defenderFace = defender.getFace();
		// TWO through ACE are declared in ascending order, so ordinal order is rank order. Equal
		// faces give false.
		return attackerFace.ordinal() > defenderFace.ordinal();
	}

	/**
	 * Both cards should be trump by effective suit. Order from the top: joker, jack of trump,
	 * same-colour jack, then the rest by face ordinal.
	 */
	public static boolean beatsOnTrump(Card attacker, Card defender, Suit trump) {
		// A face-down defender is never beaten, not even by another face-down card.
		if (defender.isFaceDown()) {
			return false;
		}

		// A face-down attacker beats any face-up trump.
		if (attacker.isFaceDown()) {
			return true;
		}

		Face attackerFace = attacker.getFace();
		Face defenderFace = defender.getFace();

		if (attackerFace == Face.JACK) {
			// The jack of trump outranks every other non-joker card.
			if (defender.getFace() == Face.JACK && defender.getSuit() == trump) {
				return false;
			}

			// The attacker is the jack of trump and the defender is not, so the attacker wins.
			if (attacker.getSuit() == trump) {
				return true;
			}

			// The attacker here is the same-colour jack, which loses only to another jack.
			return defenderFace != Face.JACK;
		}

		// A non-jack attacker loses to either trump jack.
		if (defender.getFace() == Face.JACK) {
			return false;
		}

		// For example, with hearts trump the ace of hearts beats the king of hearts by ordinal.
		return attackerFace.ordinal() > defenderFace.ordinal();
	}

	public static int nextSeat(int seat) {
		// For example, seat 3 gives seat 0.
		return (seat + 1) % 4;
	}

	/**
	 * Returns the jack of the other suit of trump's colour, e.g. clubs gives the jack of spades;
	 * it plays as trump just below the jack of trump.
	 */
	public static Card getTrumpJack(Suit trump) {
		switch (trump) {
		case CLUBS:
			return Card.JACK_OF_SPADES;
		case DIAMONDS:
			return Card.JACK_OF_HEARTS;
		case HEARTS:
			return Card.JACK_OF_DIAMONDS;
		case SPADES:
			return Card.JACK_OF_CLUBS;
		}
		// A null trump throws NullPointerException at the switch before this point.
		throw new RuntimeException("illegal trump suit: " + trump);
	}

	public static Cards nonTrumps(Cards cards, Suit trump) {
		// Collects the cards whose effective suit is not trump, in input order. It is the
		// complement of trumpsIn.
		Cards result = new Cards();
		for (Card card : cards) {
			if (effectiveSuit(card, trump) != trump) {
				result.add(card);
			}
		}
		return result;
	}

	/**
	 * The card one step up in its own plain suit, or null above the ace.
	 */
	public static Card nextRank(Card card, Suit trump) {
		Suit cardSuit = card.getSuit();
		Face cardFace = card.getFace();
		// TWO through EIGHT have no case and reach the exception.
		switch (cardFace) {
		case ACE:
			return null;
		case JACK:
			return Card.of(Face.QUEEN, cardSuit);
		case KING:
			return Card.of(Face.ACE, cardSuit);
		case NINE:
			return Card.of(Face.TEN, cardSuit);
		case QUEEN:
			return Card.of(Face.KING, cardSuit);
		// In the suit sharing trump's colour the jack belongs to trump, so ten steps straight to
		// queen.
		case TEN: {
			// For example, with clubs trump the ten of spades steps to the queen of spades, while
			// the ten of hearts steps to the jack of hearts.
			Card trumpJack = getTrumpJack(trump);
			if (trumpJack.getSuit() == cardSuit) {
				return Card.of(Face.QUEEN, cardSuit);
			} else {
				return Card.of(Face.JACK, cardSuit);
			}
		}
		}
		throw new RuntimeException(String.valueOf(cardFace));
	}

	public static Card nextRankOrTrump(Card card, Suit trump) {
		// Trump cards step up the trump order through previousRank, and plain cards step through
		// nextRank. For example, with hearts trump the ace of hearts gives the jack of diamonds,
		// that gives the jack of hearts, and that gives null.
		if (effectiveSuit(card, trump) == trump) {
			return previousRank(card, trump);
		} else {
			return nextRank(card, trump);
		}
	}

	/**
	 * Jokers are always trump. A jack whose suit colour matches trump's is trump too, which covers
	 * both the jack of trump and the same-colour jack.
	 */
	public static Suit effectiveSuit(Card card, Suit trump) {
		if (card.isFaceDown()) {
			return trump;
		}

		Suit suit = card.getSuit();
		// For example, with hearts trump the jack of diamonds is also red, so hearts is returned;
		// the jack of clubs stays clubs.
		if (card.getFace() == Face.JACK && suit.color() == trump.color()) {
			return trump;
		}

		return suit;
	}

	/**
	 * Partners sit opposite: seats 0 and 2 are team 0, seats 1 and 3 team 1.
	 */
	public static int teamOf(int seat) {
		return seat % 2;
	}

	/**
	 * Walks the seats after startSeat up to but not including endSeat, wrapping at 4, keeping the
	 * best card so far; null seats are skipped. With equal start and end all four seats count:
	 * start 2 checks 3, 0 and 1 against 2.
	 */
	public static int winningSeat(Suit trump, int startSeat, int endSeat, Cards cards) {
		// cards is indexed by seat, and the start seat's card is the first leader, so it must not
		// be null.
		int leadSeat = startSeat;
		int seat = (startSeat + 1) % 4;
		Card leadCard = cards.get(startSeat);

		// For example, start 1 and end 3 check only seat 2 against seat 1.
		while (seat != endSeat) {
			Card card = cards.get(seat);
			// beats is strict, so a tie keeps the earlier card.
			if (card != null && beats(card, leadCard, trump)) {
				leadSeat = seat;
				leadCard = card;
			}
			seat++;
			seat %= 4;
		}

		return leadSeat;
	}

	public static int winningSeatFrom(Suit trump, int leadSeat, Cards cards) {
		// Equal start and end make the loop cover all four seats, the trick's full round.
		return winningSeat(trump, leadSeat, leadSeat, cards);
	}

	public static Card previousRank(Card card, Suit trump) {
		Suit cardSuit = card.getSuit();
		Face cardFace = card.getFace();
		// In this class it is called only by nextRankOrTrump, for trump cards, and steps up the
		// trump order: nine, ten, queen, king, ace, same-colour jack, jack of trump, then null.
		// The ten goes to the queen because the trump-suit jack ranks above the ace.
		switch (cardFace) {
		case ACE:
			return getTrumpJack(cardSuit);
		case JACK:
			if (cardSuit == trump) {
				return null;
			} else {
				return Card.of(Face.JACK, trump);
			}
		case KING:
			return Card.of(Face.ACE, cardSuit);
		case NINE:
			return Card.of(Face.TEN, cardSuit);
		case QUEEN:
			return Card.of(Face.KING, cardSuit);
		case TEN:
			return Card.of(Face.QUEEN, cardSuit);
		}
		throw new RuntimeException(String.valueOf(cardFace));
	}

	/**
	 * Keeps input order; face-down cards and both trump jacks are included.
	 */
	public static Cards trumpsIn(Cards cards, Suit trump) {
		Cards result = new Cards();
		for (Card card : cards) {
			if (effectiveSuit(card, trump) == trump) {
				result.add(card);
			}
		}
		return result;
	}

	/**
	 * Checks run in order: phase, turn, index range, then that the named card sits at that index.
	 */
	@Override
	public MoveResult discardCard(int seat, Card card, int index) {
		if (model.getPhase() != EuchrePhase.DISCARD) {
			return new MoveFailed("not in discard phase: " + model.getPhase());
		}
		if (model.getCurrentPlayer() != seat) {
			return new MoveFailed("not the current player");
		}
		if (index < 0 || index >= model.getCardCount(seat)) {
			return new MoveFailed("illegal index");
		}
		// The card must match the hand card at that index by equals, so a wrong index fails even
		// when the card is elsewhere in the hand.
		Card handCard = model.getPlayerCards(seat).get(index);
		if (!handCard.equals(card)) {
			return new MoveFailed("card mismatch: " + card + " != " + handCard + " at " + index);
		}
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult playCard(int seat, Card card, int index) {
		if (model.getPhase() != EuchrePhase.PLAY) {
			return new MoveFailed("not in play phase: " + model.getPhase());
		}
		if (model.getCurrentPlayer() != seat) {
			return new MoveFailed("not the current player");
		}
		if (index < 0 || index >= model.getCardCount(seat)) {
			return new MoveFailed("illegal index");
		}
		Card handCard = model.getPlayerCards(seat).getAt(index);
		if (!handCard.equals(card)) {
			return new MoveFailed("card mismatch: " + card + " != " + handCard + " at " + index + " for seat " + seat);
		}
		// Follow legality is checked last, once the card is known to be at that index.
		if (!isLegalFollow(seat, card)) {
			return new MoveFailed("card not legal: " + card);
		}
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult goAlone(int seat, boolean alone) {
		if (model.getPhase() != EuchrePhase.GO_ALONE) {
			return new MoveFailed("not in go_alone phase: " + model.getPhase());
		}
		if (model.getCurrentPlayer() != seat) {
			return new MoveFailed("not the current player");
		}
		// The alone flag itself is not checked; either value passes.
		return MoveResult.SUCCEEDED;
	}

	/**
	 * A card is illegal only when it differs from the led effective suit while the hand still
	 * holds a card of that suit.
	 */
	public boolean isLegalFollow(int seat, Card card) {
		Cards cards = model.getPlayerCards(seat);
		Card trumpJack = getTrumpJack(model.getTrump());
		// The trick starter may lead anything. Other seats are checked only when their card's
		// effective suit differs from that of the led card.
		if (seat != model.getTrickStarter() && getEffectiveSuit(model.getTableCards().getAt(model.getTrickStarter())) != getEffectiveSuit(card)) {
			Suit followSuit = getEffectiveSuit(model.getTableCards().getAt(model.getTrickStarter()));
			ArrayList<Card> suitableCards = cards.filterSuit(followSuit);
			// The same-colour jack counts toward following when trump is led, and never toward its
			// printed suit.
			if (followSuit == model.getTrump()) {
				if (cards.contains(trumpJack)) {
					// For example, with hearts trump and hearts led, a hand holding the jack of
					// diamonds must follow with trump.
					suitableCards.add(trumpJack);
				}
			} else {
				// For example, with hearts trump and diamonds led, a lone jack of diamonds does
				// not force following diamonds.
				suitableCards.remove(trumpJack);
			}

			if (!suitableCards.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The seat left of the dealer leads unless that seat's partner goes alone; then the next seat
	 * leads. Dealer 0 gives lead 1, or 2 if seat 3 is alone.
	 */
	public int getLeadSeat() {
		int leadSeat = nextSeat(model.getDealer());
		if (model.isGoingAlone(nextSeat((nextSeat(leadSeat))))) {
			leadSeat = nextSeat(leadSeat);
		}
		return leadSeat;
	}

	public Suit getEffectiveSuit(Card card) {
		return effectiveSuit(card, model.getTrump());
	}

	@Override
	public MoveResult selectTrump(int seat, Suit suit) {
		if (model.getPhase() != EuchrePhase.SELECT_TRUMP) {
			return new MoveFailed("not in select_trump phase: " + model.getPhase());
		}
		if (model.getCurrentPlayer() != seat) {
			return new MoveFailed("not the current player");
		}
		// The suit of the turned card cannot be named in this phase.
		if (model.getTrumpCard().getSuit() == suit) {
			return new MoveFailed("cannot select turned trump");
		}
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult acceptTrump(int seat, boolean accept) {
		if (model.getPhase() != EuchrePhase.ACCEPT_TRUMP) {
			return new MoveFailed("not in accept_trump phase: " + model.getPhase());
		}
		if (model.getCurrentPlayer() != seat) {
			return new MoveFailed("not the current player");
		}
		// The accept flag is not checked; both values pass.
		return MoveResult.SUCCEEDED;
	}

	/**
	 * The attacker need not be trump; this is beats with the model's current trump.
	 */
	public boolean beatsInTrump(Card attacker, Card defender) {
		return beats(attacker, defender, model.getTrump());
	}

}
