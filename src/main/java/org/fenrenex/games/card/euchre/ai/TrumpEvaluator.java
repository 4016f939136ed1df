package org.fenrenex.games.card.euchre.ai;

import java.util.ArrayList;
import java.util.EnumSet;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.games.card.euchre.EuchreRuleChecker;
import org.fenrenex.games.card.euchre.model.EuchreModel;

/**
 * Heuristic bidding built on cardValue sums: calling the up card's suit, choosing another suit,
 * and going alone.
 */
public class TrumpEvaluator {

    private final EuchreModel model;

    private final int seat;

    private final Cards hand;

    private final Card upCard;

    private Suit suit;

    private Cards trumpHand;

    private boolean hasJack;

    private boolean hasLeftBower;

    private int offSuitAces;

    private int score;

    public TrumpEvaluator(EuchreModel model, int seat) {
        this.model = model;
        this.seat = seat;
        // hand and upCard are captured at construction, so create a new evaluator after either
        // changes.
        this.hand = new Cards(model.getPlayerCards(seat));
        upCard = model.getTrumpCard();
    }

    /**
     * Evaluates the hand assuming the given suit is trump.
     * 
     * @param suit
     * @param round
     *            the bidding round
     */
    private void evaluateSuit(Suit suit, int round) {
        this.suit = suit;
        // get the list of trump cards, including the right and left bowers
        trumpHand = trumpCards(hand, suit);
        offSuitAces = countOffSuitAces(hand, this.suit);
        hasJack = trumpHand.contains(Card.of(Face.JACK, this.suit));
        hasLeftBower = trumpHand.contains(EuchreRuleChecker.getTrumpJack(this.suit));
        score = handValue(hand, suit);

        if (round == 0) {
            // bonus for the dealer and the dealer's partner
            if (seat == model.getDealer())
                score += 5;
            else if ((seat % 2) == (model.getDealer() % 2))
                score += 10;
        }
    }

    /**
     * @return a heuristic value of the specified card with the given trump
     *         suit.<br>
     *         Trump: right bower = 10, left bower = 7, ace = 6, king = 5, any
     *         other = 4. Off-suit: ace = 4 in the suit of the same color as
     *         trump, 5 otherwise; king = 1; any other = 0
     */
    public static int cardValue(Card card, Suit suit) {
        Suit effectiveSuit = EuchreRuleChecker.effectiveSuit(card, suit);
        // This default of 4 is the value of trump nine, ten and queen.
        int result = 4;
        if (effectiveSuit == suit) {
            switch (card.getFace()) {
            case JACK:
                result = (card.getSuit() == suit) ? 10 : 7;
                break;
            case ACE:
                result = 6;
                break;
            case KING:
                result = 5;
                break;
            }
        } else if (suit.color() == effectiveSuit.color()) {
            switch (card.getFace()) {
            case ACE:
                result = 4;
                break;
            case KING:
                result = 1;
                break;
            default:
                result = 0;
                break;
            }
        } else {
            switch (card.getFace()) {
            case ACE:
                result = 5;
                break;
            case KING:
                result = 1;
                break;
            default:
                result = 0;
                break;
            }
        }
        return result;
    }

    /**
     * @return the sum of the values of the cards in the hand, using
     *         {@link #cardValue(Card, Suit)}
     */
    private static int handValue(Cards hand, Suit suit) {
        int result = 0;
        for (Card card : hand) {
            result += cardValue(card, suit);
        }
        return result;
    }

    /**
     * Figure out how many aces we have of non-trump suits.
     * 
     * @return the number of off-suit aces
     */
    public static int countOffSuitAces(Cards hand, Suit trump) {
        int result = 0;
        for (Card card : hand) {
            // Counts aces only; the trump ace is excluded by effective suit.
            if (EuchreRuleChecker.effectiveSuit(card, trump) != trump && card.getFace() == Face.ACE)
                result++;
        }
        return result;

    }

    /**
     * @return an EnumSet of Suits, populated from the effective suits of the
     *         cards in the list
     */
    public static EnumSet<Suit> suitsOf(Cards hand, Suit trump) {
        // An empty hand gives an empty set. The left bower is reported under trump.
        EnumSet<Suit> result = EnumSet.noneOf(Suit.class);
        for (Card card : hand) {
            result.add(EuchreRuleChecker.effectiveSuit(card, trump));
        }
        return result;
    }

    /**
     * @return List of trump cards from this hand
     */
    private Cards trumpCards(Cards hand, Suit suit) {
        Cards result = new Cards();
        for (Card card : hand) {
            if (EuchreRuleChecker.effectiveSuit(card, suit) == suit)
                result.add(card);
        }
        return result;
    }

    /**
     * @return TRUE if the suit of the up card should be called trump.
     */
    public boolean shouldCallTrump() {
        // Always evaluated as round 0, so the dealer-side bonus applies here.
        Suit suit = upCard.getSuit();
        evaluateSuit(suit, 0);
        if (trumpHand.size() == 1 && !trumpHand.contains(Card.of(Face.JACK, suit))) {
            // a single trump must be the right bower
            return false;
        }
        if (trumpHand.size() == 2 && !trumpHand.contains(Card.of(Face.JACK, suit))
                && !trumpHand.contains(EuchreRuleChecker.getTrumpJack(suit))) {
            // two trumps need a bower
            return false;
        }
        // For example, a dealer opponent holding both bowers and the trump ace already reaches 10
        // + 7 + 6 = 23.
        return score >= 21;
    }

    public boolean shouldGoAlone() {
        // Uses the model's trump suit and the round-0 bonus. From 9 match points on, this always
        // returns false.
        evaluateSuit(model.getTrump(), 0);
        int team = seat % 2;
        int myScore = model.getMatchScore(team);
        int theirScore = model.getMatchScore((team + 1) % 2);
        if (myScore >= 9)
            return false;
        // going alone requires the right bower
        if (hasJack) {
            // count off-suit aces and trumps beyond the first two
            int goodCardCount = offSuitAces + trumpHand.size() - 2;
            // the left bower or the trump ace adds to it
            if (hasLeftBower) {
                goodCardCount += 2;
            } else if (trumpHand.containsFace(Face.ACE)) {
                goodCardCount++;
            }
            // This runs before the 8-point check, so three off-suit aces with the right bower go
            // alone even at 8.
            if (offSuitAces >= 3)
                return true;

            if (myScore >= 8)
                return false;
            // For example, both bowers, the trump ace and one off-suit ace give 1 + 3 - 2 + 2 = 4.
            if (goodCardCount >= 4)
                return true;

            if (goodCardCount == 3) {
                // opponents lead by at least 4 points
                if (theirScore - myScore >= 4)
                    return true;
            }
        }
        return false;
    }

    /**
     * Skips the up card's suit and applies no dealer bonus. On a tie, the earlier suit in
     * Suit.values() wins. A null result means pass.
     */
    public Suit chooseSuit() {
        Suit sweetestSuit = null;
        int sweetestSuitValue = Integer.MIN_VALUE;
        for (Suit trumpSuit : Suit.values()) {
            if (trumpSuit == model.getTrumpCard().getSuit())
                continue;
            int sweetness = handValue(this.hand, trumpSuit);
            if (sweetness > sweetestSuitValue) {
                sweetestSuit = trumpSuit;
                sweetestSuitValue = sweetness;
            }

        }
        // The threshold is 16, lower than the 21 used for the up card's suit.
        if (sweetestSuitValue >= 16) {
            ArrayList<Card> cards = new Cards();
            for (Card card : this.hand) {
                if (EuchreRuleChecker.effectiveSuit(card, sweetestSuit) == sweetestSuit)
                    cards.add(card);
            }
            if (cards.size() == 1 && !cards.contains(Card.of(Face.JACK, sweetestSuit))) {
                return null;
            }
            if (cards.size() == 2 && !cards.contains(Card.of(Face.JACK, sweetestSuit))
                    && !cards.contains(EuchreRuleChecker.getTrumpJack(sweetestSuit))) {
                // two trumps need a bower
                return null;
            }
            return sweetestSuit;
        }
        return null;
    }

}
