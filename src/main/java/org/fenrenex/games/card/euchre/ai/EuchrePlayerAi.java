/*
 * Chooses the moves for one seat of a euchre game: nextMove dispatches on the game phase, hands
 * trump calls and going alone to TrumpEvaluator, and picks discards and plays itself. Each play
 * starts with initializeRound, which refreshes the per-play fields (trump, card tracker, void
 * flags, winning card, led card, seat offset) that the heuristic methods read. From trick index 3
 * on, choosePlay first tries a search: enumerateDistributions walks every deal of unseen cards
 * that a CardTracker allows and passes each complete deal to leafCallback, which
 * countDistributions points at a counter and bestCardFor points at this object. report then solves
 * the rest of the hand with TrickSearch for that deal and credits the score to the chosen card's
 * bit, and bestCardFor returns the card with the best average. When the search is skipped, too
 * large or yields nothing, heuristics pick among the cards rules.playCard accepts, comparing seats
 * by parity, so seats of equal parity form a team.
 */
package org.fenrenex.games.card.euchre.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.game.move.Move;
import org.fenrenex.games.card.euchre.CardOrderComparator;
import org.fenrenex.games.card.euchre.EuchrePhase;
import org.fenrenex.games.card.euchre.EuchreRuleChecker;
import org.fenrenex.games.card.euchre.TrumpOrderComparator;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.AcceptTrump;
import org.fenrenex.games.card.euchre.move.DiscardCard;
import org.fenrenex.games.card.euchre.move.GoAlone;
import org.fenrenex.games.card.euchre.move.PlayCard;
import org.fenrenex.games.card.euchre.move.SelectTrump;
import org.fenrenex.util.Counter;

/**
 * Implements ScoreSink so bestCardFor can install this object as leafCallback; each complete deal
 * found by searchDistributions then arrives in report.
 */
public class EuchrePlayerAi extends AbstractPlayer implements ScoreSink
{

    // The ScoreSink we are writing evaluation results to
    private ScoreSink leafCallback;

    /**
     * Bit mask of every card still open to some hand, rebuilt by enumerateDistributions;
     * searchDistributions skips any bit not in it.
     */
    private int possibleCards;

    /**
     * Table cards packed by CardBits.packTrick; bestCardFor sets it before enumerating, so every
     * report call solves from the same table.
     */
    private int packedTable;

    /**
     * Rebuilt on each play by initializeRound with argument 2; the heuristics ask it for unplayed
     * cards of a suit and for what a team may still hold.
     */
    private CardTracker cardTracker;

    /**
     * Set in initializeRound: both void flags are true when trump differs from the upcard's
     * printed suit, otherwise each follows the seats between dealer and leader.
     */
    private boolean opponentsTrumpVoid;

    private boolean partnerTrumpVoid;

    /**
     * True when the upcard is effectively trump and the dealer is on the other team;
     * chooseCardAsFollower then turns to chooseTrumpCard while cardTracker.isHeld reports the
     * upcard.
     */
    private boolean opponentLedTrump;

    /**
     * Trump cached by initializeRound; chooseCardAgainstPartner compares with it, while many
     * helpers read model.getTrump() into a local of the same name.
     */
    private Suit trumpSuit;

    /**
     * Seat and card currently winning the trick, from EuchreRuleChecker.winningSeat over the table
     * cards; both are set only when trump is non-null.
     */
    private int winnerSeat;

    private Card winningCard;

    /**
     * Positions after the trick starter: 0 when we lead, 3 when we play last; e.g. starter 3 and
     * seat 1 give (1 - 3 + 4) % 4 = 2.
     */
    private int seatOffset;

    /**
     * First card of the current trick, read from the starter's table slot; null when we lead.
     */
    private Card ledCard;

    /**
     * Leaves summed over every TrickSearch in one bestCardFor run; it only feeds the timing log.
     */
    private int leafCount;

    /**
     * Sum of search scores per card, indexed by the card's bit position 0 to 31; scoreCounts holds
     * how many deals added to each slot, and bestCardFor zeroes both before use.
     */
    private final int[] scoreTotals = new int[32];

    private final int[] scoreCounts = new int[32];

    public EuchrePlayerAi(EuchreModel model, int seat)
    {
        super(model, seat);
    }

    /**
     * Groups cards by effective suit, so a card EuchreRuleChecker counts as trump goes with the trump
     * suit.
     */
    public static Cards filterBySuit(Cards cards, Suit suit, Suit trumpSuit)
    {
        // Cards whose effective suit matches go in, in input order; an empty input or a suit with
        // no matches gives an empty list.
        Cards result = new Cards();
        for (Card card : cards)
        {
            if (EuchreRuleChecker.effectiveSuit(card, trumpSuit) == suit)
            {
                result.add(card);
            }
        }
        return result;
    }

    private Card pickLowestCard(Cards cards)
    {
        // The ranking is chosen from the first card's effective suit, so the list is taken to hold
        // one effective suit: trump lists use trump order, others Face order.
        if (effectiveSuitOf(cards.getAt(0)) == trumpSuit)
            return lowestTrumpCard(cards);
        else
            return lowestRankCard(cards);
    }

    private Card lowestRankCard(Cards cards)
    {
        // Keeps the card with the largest Face ordinal; ties keep the earlier card and an empty
        // list gives null. highestRankCard is the mirror, keeping the smallest ordinal.
        Card best = null;

        for (Card card : cards)
        {
            if (best == null || card.getFace().ordinal() > best.getFace().ordinal())
            {
                best = card;
            }
        }

        return best;
    }

    private Card lowestTrumpCard(Cards cards)
    {
        // Only effective trumps are considered, so a list without trump gives null; a card
        // replaces best when beatsOnTrump(card, best) holds, the reverse argument order of
        // highestTrumpCard.
        Suit trumpSuit = model.getTrump();

        Card best = null;
        for (Card card : cards)
        {
            if (EuchreRuleChecker.effectiveSuit(card, trumpSuit) != trumpSuit)
                continue;

            if (best == null
                || EuchreRuleChecker.beatsOnTrump(card, best, trumpSuit))
            {
                best = card;
            }
        }

        return best;
    }

    public static Suit mostCardsSuit(Cards cards, EnumSet<Suit> suits)
    {
        // Counts per suit with Cards.filterSuit; the strict > keeps the first suit in EnumSet
        // order on ties, e.g. counts 2, 2, 1 pick the first 2. An empty set gives null.
        Suit best = null;
        int bestSize = Integer.MIN_VALUE;
        for (Suit suit : suits)
        {
            int size = cards.filterSuit(suit).size();
            if (size > bestSize)
            {
                best = suit;
                bestSize = size;
            }
        }
        return best;
    }

    /**
     * Chooses among the non-trump suits without an ace, leaving out the upcard
     * suit and the suit of the first lead. The flag selects the shortest such
     * suit instead of the longest.
     */
    private Card selectSuitByCount(Cards cards, boolean shortest)
    {
        Suit trumpSuit = model.getTrump();
        EnumSet<Suit> suits = nonTrumpSuits(trumpSuit);
        // The upcard's suit and the first trick's led suit are ruled out before the loop; the led
        // card is whatever seat rules.getLeadSeat() played in trick history entry 0.
        suits.remove(model.getTrumpCard().getSuit());
        int leaderSeat = rules.getLeadSeat();
        Suit trickSuit = model.getTrickHistory(0).getAt(leaderSeat).getSuit();
        suits.remove(trickSuit);

        Card bestDiscard = null;
        int bestLength;
        if (shortest)
            bestLength = Integer.MAX_VALUE;
        else
            bestLength = Integer.MIN_VALUE;

        for (Suit suit : suits)
        {
            Cards filteredCards = filterBySuit(cards, suit, trumpSuit);

            // Suits where we hold an ace are skipped, so the result never comes from such a suit.
            if (filteredCards.containsFace(Face.ACE))
                continue;

            // Shortest mode uses <, so the first shortest suit in EnumSet order wins; longest mode
            // uses >=, so the last longest wins. A suit we hold none of has length 0, and in
            // shortest mode it wins with a null highestRankCard, so the caller gets null.
            if ((shortest && filteredCards.size() < bestLength)
                || (!shortest && filteredCards.size() >= bestLength))
            {
                bestDiscard = highestRankCard(filteredCards);
                bestLength = filteredCards.size();
            }
        }
        if (bestDiscard != null)
            return bestDiscard;
        else
            return null;
    }

    private Card selectLongestSuitCard(Cards cards)
    {
        return selectSuitByCount(cards, false);
    }

    private Card selectShortestSuitCard(Cards cards)
    {
        return selectSuitByCount(cards, true);
    }

    private Card highestRankCard(Cards cards)
    {
        Card best = null;

        for (Card card : cards)
        {
            // Keeps the card with the smallest Face ordinal; ties keep the earlier card and an
            // empty list gives null.
            if (best == null || card.getFace().ordinal() < best.getFace().ordinal())
            {
                best = card;
            }
        }

        return best;
    }

    private Card highestTrumpCard(Cards cards)
    {
        // Only effective trumps are considered; best is replaced when beatsOnTrump(best, card)
        // holds, and a list with no trump gives null.
        Suit trumpSuit = model.getTrump();

        Card best = null;
        for (Card card : cards)
        {
            if (EuchreRuleChecker.effectiveSuit(card, trumpSuit) != trumpSuit)
                continue;

            if (best == null
                || EuchreRuleChecker.beatsOnTrump(best, card, trumpSuit))
            {
                best = card;
            }
        }

        return best;
    }

    private EnumSet<Suit> nonTrumpSuits(Suit trumpSuit)
    {
        // EnumSet.allOf builds a fresh set on each call, so callers may remove suits from the
        // result.
        EnumSet<Suit> suits = EnumSet.allOf(Suit.class);
        suits.remove(trumpSuit);
        return suits;
    }

    /**
     * Looks at non-trump suits with at least five unplayed cards and returns
     * the lowestRankCard of such a suit when it is in our hand, preferring the
     * suit we hold the fewest cards of.
     */
    private Card pickLongSuitCard(Cards cards)
    {
        Suit trumpSuit = model.getTrump();
        Card bestLead = null;
        int bestSize = Integer.MAX_VALUE;
        for (Suit suit : nonTrumpSuits(trumpSuit))
        {
            // The tracker's unplayed cards of the suit; fewer than five make the suit ineligible.
            Cards othersHand = cardTracker.getCardsOfSuit(suit);
            if (othersHand.size() < 5)
                continue;

            ArrayList ourHand = filterBySuit(cards, suit, trumpSuit);
            // The candidate is the remaining card with the largest Face ordinal; it counts only if
            // we hold it, and the strict < keeps the first suit in EnumSet order when our counts
            // tie.
            Card lowestRank = lowestRankCard(othersHand);
            if (ourHand.contains(lowestRank) && ourHand.size() < bestSize)
            {
                bestSize = ourHand.size();
                bestLead = lowestRank;
            }
        }

        return bestLead;
    }

    public static Suit leastCardsSuit(Cards cards, EnumSet<Suit> suits)
    {
        // Mirror of mostCardsSuit: strict < keeps the first of equal counts, a suit we hold none
        // of has size 0 and wins, and an empty set gives null.
        Suit best = null;
        int bestSize = Integer.MAX_VALUE;
        for (Suit suit : suits)
        {
            int size = cards.filterSuit(suit).size();
            if (size < bestSize)
            {
                best = suit;
                bestSize = size;
            }
        }
        return best;
    }

    private Cards singletonCards(Cards cards)
    {
        // For each suit TrumpEvaluator.suitsOf finds in the hand under trump, a suit whose
        // filterSuit list has exactly one card adds that card; e.g. suits of sizes 1, 3 and 1
        // yield two cards.
        Cards result = new Cards();

        EnumSet<Suit> usedSuits = TrumpEvaluator.suitsOf(cards,
            model.getTrump());
        for (Suit suit : usedSuits)
        {
            ArrayList<Card> suitCards = cards.filterSuit(suit);
            if (suitCards.size() == 1)
            {
                result.add(suitCards.get(0));
            }
        }

        return result;
    }

    private Suit effectiveSuitOf(Card leadCard)
    {
        return EuchreRuleChecker.effectiveSuit(leadCard, model.getTrump());
    }

    private boolean isUpcardNotTrump()
    {
        Suit trumpSuit = model.getTrump();

        // True when the upcard, taken by its effective suit, is not trump; leading and following
        // choices below branch on it.
        return EuchreRuleChecker.effectiveSuit(model.getTrumpCard(), trumpSuit) != trumpSuit;
    }

    /**
     * We are leading a card.
     */
    private Card chooseCardForTrick(Cards cards)
    {
        // Only trick 0 goes to chooseCardAsLeader; on later tricks the team of model.getLeader(),
        // by seat parity, picks the path.
        if (model.getTrick() == 0)
            return chooseCardAsLeader(cards);

        if (model.getLeader() % 2 == seat % 2)
        {
            // our team is leading
            return chooseCardAsTeamLeader(cards);
        }
        else
        { // opponents are leading
            return chooseCardAsFollower(cards);
        }
    }

    private Card chooseCardAsLeader(Cards cards)
    {
        int leaderSeat = model.getLeader();
        int dealerSeat = model.getDealer();
        // An opponent as leader sends us to chooseCardOnOpponentLead; otherwise the leader is us
        // or our partner.
        if (leaderSeat % 2 != seat % 2)
        {
            return chooseCardOnOpponentLead(cards);
        }
        else
        {
            // When the upcard is not effectively trump or our team dealt, the lead depends on
            // seat: our own seat uses chooseCardWithThreeTrumps, the partner's seat
            // chooseTrumpLead; otherwise chooseFallbackCard plays trump.
            if (isUpcardNotTrump() || dealerSeat % 2 == seat % 2)
            {
                if (leaderSeat == seat)
                {
                    return chooseCardWithThreeTrumps(cards);
                }
                else if (leaderSeat == (seat + 2) % 4)
                {
                    return chooseTrumpLead(cards);
                }
                else
                {
                    return cards.get(0);
                }
            }
            else
            {
                return chooseFallbackCard(cards);
            }
        }
    }

    private Card chooseCardOnOpponentLead(Cards hand)
    {
        // A hand that shouldPlayAggressively accepts leads its highest non-trump via
        // chooseCardOnPartnerWin; only other hands go on to the ace and long-suit steps.
        if (shouldPlayAggressively())
        {
            return chooseCardOnPartnerWin(hand);
        }
        Suit trumpSuit = model.getTrump();
        // Lead an ace
        Cards aces = nonTrumpAces(hand, trumpSuit);
        // Among suits where we hold a non-trump ace, the one with fewest of our cards gives the
        // ace; e.g. aces in a suit of three and a suit of one lead the lone ace.
        if (!aces.isEmpty())
        {
            Suit weakestSuit = leastCardsSuit(hand,
                TrumpEvaluator.suitsOf(aces, trumpSuit));
            return Card.of(Face.ACE, weakestSuit);
        }

        Cards longest = filterBySuit(hand, mostCardsSuit(hand,
            nonTrumpSuits(trumpSuit)), trumpSuit);
        // A longest non-trump suit of at least two cards leads its highest; a single card falls
        // through to the upcard-suit step.
        if (longest.size() >= 2)
        {
            return highestRankCard(longest);
        }

        Suit upcardSuit = model.getTrumpCard().getSuit();
        if (upcardSuit != trumpSuit)
        {
            Cards others = filterBySuit(hand, upcardSuit, trumpSuit);
            if (!others.isEmpty())
                return highestRankCard(others);
        }
        return highestRankCard(EuchreRuleChecker.nonTrumps(hand, trumpSuit));
    }

    private Card chooseCardOnPartnerWin(Cards hand)
    {
        Suit trumpSuit = model.getTrump();
        Cards keep = EuchreRuleChecker.nonTrumps(hand, trumpSuit);
        // A hand of only trumps leads its first card; otherwise its highest non-trump by Face.
        if (keep.isEmpty())
        {
            return hand.get(0);
        }
        else
        {
            return highestRankCard(keep);
        }
    }

    private Card chooseCardAsFollower(Cards cards)
    {
        Suit trumpSuit = model.getTrump();

        // trumpsIn matching the whole list means every card is trump, so chooseTrumpCard decides.
        if (EuchreRuleChecker.trumpsIn(cards, trumpSuit).size() == cards.size())
        {
            // only trumps in hand
            return chooseTrumpCard(cards);
        }

        Card upcard = model.getTrumpCard();

        if (opponentLedTrump && cardTracker.isHeld(upcard))
        {
            return chooseTrumpCard(cards);
        }

        // With our partner marked void and the opponents not, we lead the highest card of the
        // upcard's effective suit, unless we hold its ace.
        if (partnerTrumpVoid && !opponentsTrumpVoid)
        {
            Cards trumps = filterBySuit(cards, upcard.getSuit(), trumpSuit);
            if (!trumps.isEmpty() && !trumps.containsFace(Face.ACE))
                return highestRankCard(trumps);
        }

        EnumSet<Suit> suits = nonTrumpSuits(trumpSuit);
        // With the opponents marked void, the upcard's suit drops out of the suits used for the
        // ace step below.
        if (opponentsTrumpVoid)
        {
            suits.remove(upcard.getSuit());
        }

        Cards keep = EuchreRuleChecker.nonTrumps(cards, trumpSuit);

        // First try a singleton
        Cards singletons = singletonCards(keep);
        // Singletons come from non-trumps only, so a lone trump never counts.
        if (!singletons.isEmpty())
            return highestRankCard(singletons);

        // Then try an ace
        Cards aces = cards.filterSuits(suits);
        // aces holds every card of the remaining suits via filterSuits; an ace among them goes
        // first, else their highest, and with none the highest non-trump.
        if (!aces.isEmpty())
        {
            ArrayList<Card> ace = aces.filterFace(Face.ACE);
            if (!ace.isEmpty())
            {
                return ace.get(0);
            }
            else
            {
                return highestRankCard(aces);
            }
        }
        else
        {
            return highestRankCard(keep);
        }
    }

    private Card chooseCardAsTeamLeader(Cards cards)
    {
        // Trump decisions look at the whole hand from the model, not only the playable cards
        // passed in.
        Cards ourHand = model.getPlayerCards(seat);

        Suit trumpSuit = model.getTrump();

        ArrayList trumpsRemaining = cardTracker.getCardsOfSuit(trumpSuit);
        if (!trumpsRemaining.isEmpty())
        {
            // Sorted with TrumpOrderComparator, so index 0 is the first remaining trump in that
            // order; if we hold it we lead it.
            Collections.sort(trumpsRemaining, new TrumpOrderComparator(
                trumpSuit));

            Card topTrump = (Card)trumpsRemaining.get(0);
            if (ourHand.contains(topTrump))
            {
                return topTrump;
            }
            else
            {
                // Trumps the opposing team, index (seat + 1) % 2, may still hold.
                ArrayList theirs = cardTracker.getTeamCardsOfSuit(trumpSuit,
                    (this.seat + 1) % 2);
                // Only when the opponents may still hold trumps
                if (!theirs.isEmpty())
                {
                    // Under these conditions we lead a held trump from index 2 onward, then index
                    // 1; e.g. with sorted remaining [t0, t1, t2, t3] and t1, t3 in hand, t3
                    // returns before t1 is tried.
                    if (trumpsRemaining.size() >= 5
                        || isUpcardNotTrump() || !theirs.contains(topTrump))
                    {
                        for (int i = 2; i < trumpsRemaining.size(); i++)
                        {
                            Card trump = (Card)trumpsRemaining.get(i);
                            if (ourHand.contains(trump))
                            {
                                return trump;
                            }
                        }
                        if (trumpsRemaining.size() >= 2)
                        {
                            Card trump = (Card)trumpsRemaining.get(1);
                            if (ourHand.contains(trump))
                            {
                                return trump;
                            }
                        }
                    }
                }
            }
        }

        if (partnerTrumpVoid)
        {
            Card upcard = model.getTrumpCard();
            // With our partner marked void, an upcard jack or at least five trumps left make us
            // lead the highest card of the upcard's effective suit from our hand.
            if (upcard.getFace() == Face.JACK || trumpsRemaining.size() >= 5)
            {
                Cards trumps = filterBySuit(ourHand, upcard.getSuit(),
                    trumpSuit);
                if (!trumps.isEmpty())
                    return highestRankCard(trumps);
            }
        }

        Card choice = null;

        // Fallback order: the long-suit or shortest-suit pick first, then selectLongestSuitCard, then
        // the highest non-trump, then the first card.
        if (trumpsRemaining.size() >= 5)
        {
            // Five or more remaining trumps use the shortest-suit pick, fewer the long-suit lead;
            // a null from either moves on to selectLongestSuitCard.
            choice = selectShortestSuitCard(cards);
            if (choice != null)
                return choice;
        }
        else
        {
            choice = pickLongSuitCard(cards);
            if (choice != null)
                return choice;
        }

        choice = selectLongestSuitCard(cards);
        if (choice != null)
            return choice;

        Cards noTrumps = EuchreRuleChecker.nonTrumps(cards, trumpSuit);
        if (!noTrumps.isEmpty())
        {
            return highestRankCard(noTrumps);
        }
        else
        {
            return cards.get(0);
        }
    }

    private Card chooseTrumpLead(Cards cards)
    {
        Suit trumpSuit = model.getTrump();
        Cards trumps = EuchreRuleChecker.trumpsIn(cards, trumpSuit);
        // No trump means an off-suit lead; a lone trump with no off-suit ace prefers the highest
        // singleton and keeps the trump.
        if (trumps.size() == 0)
        {
            return chooseOffsuitCard(cards);
        }
        else if (trumps.size() == 1
            && TrumpEvaluator.countOffSuitAces(cards, trumpSuit) == 0)
        {
            Cards singletons = singletonCards(cards);
            if (!singletons.isEmpty())
            {
                return highestRankCard(singletons);
            }
        }

        Card lowestTrump = lowestTrumpCard(trumps);

        // Without the trump jack and the trump ace, pick from the rest
        if (trumps.remove(EuchreRuleChecker.getTrumpJack(trumpSuit)))
        {
            // Reached only when remove found the getTrumpJack card, so the trump ace is set aside
            // only then; e.g. holding that jack, the ace and one other trump returns the other,
            // while holding just the jack and ace keeps the first pick.
            trumps.remove(Card.of(Face.ACE, trumpSuit));
            if (!trumps.isEmpty())
            {
                lowestTrump = lowestTrumpCard(trumps);
            }
        }
        return lowestTrump;
    }

    private Card chooseFallbackCard(Cards cards)
    {
        return chooseTrumpCard(cards);
    }

    private Card chooseCardWithThreeTrumps(Cards cards)
    {
        Suit trumpSuit = model.getTrump();

        ArrayList trumps = EuchreRuleChecker.trumpsIn(cards, trumpSuit);
        Collections.sort(trumps, new TrumpOrderComparator(trumpSuit));
        int offsuitAces = TrumpEvaluator.countOffSuitAces(cards, trumpSuit);
        // Trumps are sorted by TrumpOrderComparator; four or more lead index 0, exactly three
        // follow the face rules below, and fewer go to chooseOffsuitCard.
        if (trumps.size() >= 4)
        {
            return (Card)trumps.get(0);
        }
        else if (trumps.size() == 3)
        {

            Card highest = (Card)trumps.get(0);
            Card second = (Card)trumps.get(1);
            Card third = (Card)trumps.get(2);

            // Face patterns of the top two sorted trumps: ace then king leads the first, a queen
            // first leads it, king then ten leads the second.
            if (highest.getFace() == Face.ACE
                && second.getFace() == Face.KING)
                return highest;
            if (highest.getFace() == Face.QUEEN)
                return highest;
            if (highest.getFace() == Face.KING
                && second.getFace() == Face.TEN)
                return second;

            // A jack at index 0 splits by suit: the trump-suit jack returns the second card when
            // it is also a jack, or itself with at least one off-suit ace; the other jack returns
            // itself over an ace, or the third card with two or more off-suit aces. Unmatched
            // cases reach chooseOffsuitCard.
            if (highest.getFace() == Face.JACK)
            {
                if (highest.getSuit() == trumpSuit)
                {
                    if (second.getFace() == Face.JACK)
                    {
                        return second;
                    }
                    else if (offsuitAces >= 1)
                    {
                        return highest;
                    }
                }
                else
                {
                    if (second.getFace() == Face.ACE)
                    {
                        return highest;
                    }
                    else if (offsuitAces >= 2)
                    {
                        return third;
                    }
                }
            }
            else
            {
                return chooseOffsuitCard(cards);
            }
        }
        return chooseOffsuitCard(cards);
    }

    private Card chooseCardWhenBehind(Cards hand)
    {
        Suit trumpSuit = model.getTrump();

        int leadSeat = model.getTrickStarter();
        Cards tableCards = model.getTableCards();
        // winningSeat is asked with our seat as the current player; the seat two away from the
        // winner is its partner, so winnerPartner == seat means our partner is winning.
        int maxSeat = EuchreRuleChecker.winningSeat(trumpSuit,
            leadSeat, seat, tableCards);
        int winnerPartner = (maxSeat + 2) % 4;

        // Partner is winning the trick
        if (winnerPartner == seat)
        {
            // With our partner winning, an ace-king pair in a non-trump suit gives up that ace.
            Card aceKing = findAceKingPair(hand);
            if (aceKing != null)
                return aceKing;
        }

        // When the winning card's printed suit is not trump and an opponent is winning, we play
        // our highest effective trump.
        if (winningCard.getSuit() != trumpSuit)
        {
            if (maxSeat % 2 != seat % 2)
            {
                Cards trumps = filterBySuit(hand, trumpSuit, trumpSuit);
                if (!trumps.isEmpty())
                    return highestTrumpCard(trumps);
            }
        }

        return chooseCardByScore(hand);
    }

    private Card chooseCardForPlayer(Cards hand)
    {
        // we are in the first position, lead a card
        if (model.getTrickStarter() == seat)
            return chooseCardForTrick(hand);

        // we can follow the led suit
        Suit trumpSuit = model.getTrump();
        // hand holds only cards playCard accepted; its first card's effective suit is compared
        // with the led card's to choose between following and the other path.
        if (EuchreRuleChecker.effectiveSuit(hand.get(0), trumpSuit) == EuchreRuleChecker.effectiveSuit(ledCard,
            trumpSuit))
        {
            return chooseCardAgainstPartner(hand);
        }
        else
        {
            return chooseCardWhenBehind(hand);
        }
    }

    private Card chooseTrumpCard(Cards cards)
    {
        Suit trumpSuit = model.getTrump();
        Cards trumps = EuchreRuleChecker.trumpsIn(cards, trumpSuit);
        if (trumps.size() == 0)
        {
            return chooseOffsuitCard(cards);
        }

        // Same pick as chooseTrumpLead without the singleton step: no trump goes off-suit,
        // otherwise lowestTrumpCard, taken among the rest once the getTrumpJack card and the trump
        // ace are set aside.
        Card lowestTrump = lowestTrumpCard(trumps);

        // Without the trump jack and the trump ace, pick from the rest
        if (trumps.remove(EuchreRuleChecker.getTrumpJack(trumpSuit)))
        {
            // Reached only when the getTrumpJack card was removed; holding just it and the trump
            // ace keeps the first pick.
            trumps.remove(Card.of(Face.ACE, trumpSuit));
            if (!trumps.isEmpty())
            {
                lowestTrump = lowestTrumpCard(trumps);
            }
        }
        return lowestTrump;
    }

    private Card chooseOffsuitCard(Cards cards)
    {
        Suit trumpSuit = model.getTrump();

        // Suits present by effective suit, less trump, and less the upcard's suit when the
        // opponents are marked void; the longest gives its last card after sorting with
        // CardOrderComparator.
        EnumSet<Suit> suits = TrumpEvaluator.suitsOf(cards, trumpSuit);
        suits.remove(trumpSuit);
        Suit upcardSuit = model.getTrumpCard().getSuit();
        if (opponentsTrumpVoid)
            suits.remove(upcardSuit);
        Suit longest = mostCardsSuit(cards, suits);
        if (longest != null)
        {
            ArrayList others = cards.filterSuit(longest);
            Collections.sort(others, new CardOrderComparator());
            return (Card)others.get(others.size() - 1);
        }
        else
        {
            // mostCardsSuit is null only when no suit is left; the upcard's suit is then tried the
            // same way, and a hand with neither logs a warning and plays its first card.
            ArrayList upcards = cards.filterSuit(upcardSuit);
            if (!upcards.isEmpty())
            {
                Collections.sort(upcards, new CardOrderComparator());
                return (Card)upcards.get(upcards.size() - 1);
            }
            else
            {
                // we only have trumps left.
                System.err.println("warning, only trumps?");
                return cards.get(0);
            }
        }
    }

    private Card chooseCardByScore(Cards cards)
    {
        Cards ourHand = model.getPlayerCards(seat);
        Suit trumpSuit = model.getTrump();

        // Walks non-trump suits we hold in cards that the tracker still lists; holding trump and
        // exactly one card of a suit returns that card at once, unless it is the remaining card
        // lowestRankCard picks.
        ArrayList<Card> trumps = EuchreRuleChecker.trumpsIn(ourHand, trumpSuit);
        int score = Integer.MIN_VALUE;
        for (Suit suit : nonTrumpSuits(trumpSuit))
        {
            ArrayList<Card> discards = filterBySuit(cards, suit, trumpSuit);
            if (!discards.isEmpty())
            {
                // These are cards remaining in the suit
                Cards othersHand = cardTracker.getCardsOfSuit(suit);
                if (othersHand.isEmpty())
                    continue;

                Card lowestRank = lowestRankCard(othersHand);

                if (!trumps.isEmpty() && discards.size() == 1)
                {
                    if (!lowestRank.equals(discards.get(0)))
                        return discards.get(0);
                }

                Comparator<Card> comparator = CardOrderComparator.INSTANCE;
                Collections.sort(othersHand, comparator);
                Collections.sort(discards, comparator);

                Card lowestDiscard = discards.get(0);
                Card highestDiscard = discards.get(discards.size() - 1);

                if (!lowestDiscard.equals(lowestRank))
                {
                    if (discards.size() == 1 && !trumps.isEmpty()
                        && 100 > score)
                    {
                        score = 100;
                    }
                    if (othersHand.size() >= 2
                        && !(lowestDiscard
                            .equals(othersHand.get(1)))
                        && 10 > score)
                    {
                        score = 20;
                    }
                    int s = 10 - discards.size();
                    if (s > score)
                    {
                        score = s;
                    }
                }
                else
                {
                    if (score < 0)
                        score = 0;
                }
            }
        }

        // With no early return, the highest non-trump of the whole hand is played, or with no
        // non-trump the highest trump of cards.
        Cards keep = EuchreRuleChecker.nonTrumps(ourHand, trumpSuit);
        if (!keep.isEmpty())
        {
            return highestRankCard(keep);
        }
        return highestTrumpCard(cards);
    }

    private Card chooseCardAgainstPartner(Cards cards)
    {
        // Uses the trumpSuit field set by initializeRound. A trump lead goes to
        // chooseCardWhenPartnerWinning; a non-trump lead already topped by a trump gets our
        // highest card by Face.
        if (effectiveSuitOf(ledCard) == trumpSuit)
            return chooseCardWhenPartnerWinning(cards);

        if (effectiveSuitOf(winningCard) == trumpSuit)
            return highestRankCard(cards);

        // Last to play in the trick
        if (seatOffset == 3)
        {
            // pickWinningCard gives the cheapest card beating winningCard, or null, which falls
            // through to highestRankCard.
            Card highest = pickWinningCard(cards);
            if (highest != null)
                return highest;
        }
        else
        {

            // Before the last seat, chooseTrumpSuitCard plays only the card pickLowestCard picks
            // from all unplayed cards of our suit.
            Card trumpCard = chooseTrumpSuitCard(cards);
            if (trumpCard != null)
                return trumpCard;
        }

        return highestRankCard(cards);
    }

    private boolean shouldPlayAggressively()
    {
        Cards cards = model.getPlayerCards(seat);
        // Team scores are indexed by seat parity, so (seat + 1) % 2 is the opponents and seat % 2
        // our team; checks run in order and the first that holds returns true.
        if (model.getMatchScore((seat + 1) % 2) >= 9)
        {
            return true;
        }
        Suit trumpSuit = model.getTrump();
        if (cards
            .contains(Card.of(Face.JACK, trumpSuit)))
            return true;

        ArrayList trumpCards = EuchreRuleChecker.trumpsIn(cards, trumpSuit);
        Card leftBower = EuchreRuleChecker.getTrumpJack(trumpSuit);

        // The getTrumpJack card with at least two trumps in all, or any three trumps, also count.
        if (cards.contains(leftBower) && trumpCards.size() >= 2)
            return true;

        if (trumpCards.size() >= 3)
            return true;

        if (model.getHandScore(seat % 2) >= 1)
            return true;

        int numAces = TrumpEvaluator.countOffSuitAces(cards, trumpSuit);
        if (numAces >= 2)
            return true;

        int numSuits = TrumpEvaluator.suitsOf(cards, trumpSuit).size();
        // A hand spanning at most three effective suits with an off-suit ace and a trump is the
        // last case; e.g. two suits, one ace and one trump return true.
        if (numSuits <= 3 && numAces >= 1 && trumpCards.size() >= 1)
            return true;

        return false;
    }

    /**
     * Returns the lowest card that beats the winning card, if a card exists in
     * the set.
     */
    private Card pickWinningCard(Cards cards)
    {
        Card best = null;

        for (Card card : cards)
        {
            // A candidate must beat winningCard; best is replaced when it beats the new candidate,
            // leaving the weakest winner.
            if (rules.beatsInTrump(card, winningCard))
            {
                if (best == null || rules.beatsInTrump(best, card))
                {
                    best = card;
                }
            }
        }

        return best;
    }

    private Card chooseCardWhenPartnerWinning(Cards cards)
    {
        // The last seat takes the trick as cheaply as it can, other seats try chooseTrumpSuitCard;
        // either failing gives our highest effective trump.
        if (seatOffset == 3)
        {
            Card trumpCard = pickWinningCard(cards);
            if (trumpCard != null)
                return trumpCard;
        }
        else
        {
            Card trumpCard = chooseTrumpSuitCard(cards);
            if (trumpCard != null)
                return trumpCard;
        }
        return highestTrumpCard(cards);
    }

    private Card searchBestCard()
    {
        // Trackers are tried with argument 2, then 1, then 0; one with no deals moves on, while
        // one with too many stops the search and returns null.
        for (int i = 2; i >= 0; i--)
        {
            CardTracker dealTracker = new CardTracker(model,
                seat, i);

            System.currentTimeMillis();
            int distCount = countDistributions(dealTracker);
            System.currentTimeMillis();

            // The limit is 500 deals, raised to 1000 when anyone goes alone; e.g. 600 deals with
            // no one alone breaks out and choosePlay falls back to heuristics.
            int maxDist = 500;
            if (model.isAnyAlone())
                maxDist = 1000;
            if (distCount > maxDist)
            {
                System.err.println("BREAKING");
                break;
            }

            if (distCount > 0)
            {
                if (distCount > 0)
                {
                    long start = System.currentTimeMillis();
                    leafCount = 0;

                    Card best = bestCardFor(dealTracker);
                    // Elapsed time is held to at least 1 ms so the leaves-per-second figure never
                    // divides by zero.
                    long elapsed = Math.max(1L, System.currentTimeMillis() - start);
                    System.err.println("alfa/beta for " + distCount
                        + " distributions took " + elapsed + " ms., result: "
                        + best + ", leafCount: " + leafCount + ", "
                        + ((1000 * leafCount) / elapsed) + " leaves/sec.");
                    // A null result moves on to the next tracker.
                    if (best != null)
                    {
                        return best;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Recursively assigns every possible card, lowest bit first, to one of the
     * hands that may hold it, or to none, and reports each deal where all four
     * hands are complete.
     */
    private void searchDistributions(int bit, int slots0, int bits0,
        int packed0, int slots1, int bits1, int packed1, int slots2, int bits2,
        int packed2, int slots3, int bits3, int packed3)
    {

        // slotsN is how many cards hand N still needs, bitsN the cards it may still take and
        // packedN the cards it already holds.
        int remainingBits = bits0 | bits1 | bits2 | bits3;
        int remainingSlots = slots0 + slots1 + slots2 + slots3;
        int remainingBits0 = Integer.bitCount(bits0);
        int remainingBits1 = Integer.bitCount(bits1);
        int remainingBits2 = Integer.bitCount(bits2);
        int remainingBits3 = Integer.bitCount(bits3);

        // Not enough cards left to fill the open slots
        if (Integer.bitCount(remainingBits) < remainingSlots)
            return;

        // Each hand must also be able to fill its own slots; both checks pass once every slot is
        // zero, so a finished deal reaches the report below.
        if (remainingBits0 < slots0 || remainingBits1 < slots1
            || remainingBits2 < slots2 || remainingBits3 < slots3)
            return;

        // all hands complete
        if (slots0 == 0 && slots1 == 0 && slots2 == 0 && slots3 == 0)
        {
            // leafCallback is the counter from countDistributions or this object from bestCardFor.
            leafCallback.report(packed0, packed1, packed2, packed3);

            return;
        }

        // Skip unused bits
        while (bit != 0x0 && (possibleCards & bit) == 0)
        {
            bit <<= 1;
        }
        if (bit == 0)
        {
            System.err.print(".");
            return;
        }

        // Each branch gives the card to one hand and clears it from every hand's possible bits, so
        // no card lands in two hands; the final call gives it to none. E.g. possible 0b111, hand 0
        // needing one of 0b011 and hand 1 one of 0b110 report (0b001, 0b010), (0b001, 0b100) and
        // (0b010, 0b100).
        int newBit = bit << 1;
        int clearMask = ~bit;

        if (slots0 > 0 && (bits0 & bit) != 0)
        {
            searchDistributions(newBit, slots0 - 1, bits0 & clearMask, packed0
                | bit, slots1, bits1 & clearMask, packed1, slots2, bits2
                & clearMask, packed2, slots3, bits3 & clearMask, packed3);
        }
        if (slots1 > 0 && (bits1 & bit) != 0)
        {
            searchDistributions(newBit, slots0, bits0 & clearMask, packed0,
                slots1 - 1, bits1 & clearMask, packed1 | bit, slots2, bits2
                & clearMask, packed2, slots3, bits3 & clearMask, packed3);
        }
        if (slots2 > 0 && (bits2 & bit) != 0)
        {
            searchDistributions(newBit, slots0, bits0 & clearMask, packed0,
                slots1, bits1 & clearMask, packed1, slots2 - 1, bits2
                & clearMask, packed2 | bit, slots3, bits3 & clearMask, packed3);
        }
        if (slots3 > 0 && (bits3 & bit) != 0)
        {
            searchDistributions(newBit, slots0, bits0 & clearMask, packed0,
                slots1, bits1 & clearMask, packed1, slots2, bits2 & clearMask,
                packed2, slots3 - 1, bits3 & clearMask, packed3 | bit);
        }
        searchDistributions(newBit, slots0, bits0 & clearMask, packed0,
            slots1, bits1 & clearMask, packed1, slots2, bits2 & clearMask,
            packed2, slots3, bits3 & clearMask, packed3);
    }

    private Card findAceKingPair(Cards hand)
    {
        Suit trumpSuit = model.getTrump();

        // Checks non-trump suits in EnumSet order and returns the ace of the first where our
        // effective-suit cards hold both ace and king; null when none.
        for (Suit suit : nonTrumpSuits(trumpSuit))
        {
            Cards suitCards = filterBySuit(hand, suit, trumpSuit);
            if (suitCards.containsFace(Face.ACE)
                && suitCards.containsFace(Face.KING))
                return Card.of(Face.ACE, suit);
        }
        return null;
    }

    private Card chooseTrumpSuitCard(Cards cards)
    {
        // trumps holds every unplayed card of our first card's effective suit; we return
        // pickLowestCard's pick from it only if it is in cards, else null.
        Cards trumps = cardTracker.getCardsOfSuit(effectiveSuitOf(cards.getAt(0)));
        Card lowestDiscard = pickLowestCard(trumps);
        if (cards.contains(lowestDiscard))
        {
            return lowestDiscard;
        }
        return null;
    }

    private void enumerateDistributions(CardTracker dealTracker)
    {
        Suit trump = model.getTrump();

        int[] possibleBits = new int[4];
        int[] currentCounts = new int[4];
        int[] currentPacked = new int[4];
        for (int i = 0; i < 4; i++)
        {
            // Per seat: the cards the tracker allows, as bits under trump, and the number of cards
            // the model says the seat holds.
            possibleBits[i] = CardBits.cardsBits(dealTracker.getSeatCards(i), trump);
            currentCounts[i] = model.getCardCount(i);
            currentPacked[i] = 0;

            // If the possible cards match the number of cards in the
            // player's hand, assign them directly
            if (Integer.bitCount(possibleBits[i]) == currentCounts[i])
            {
                // E.g. a seat holding 2 cards with exactly 2 allowed is fixed at once and needs no
                // search.
                currentPacked[i] = possibleBits[i];
                possibleBits[i] = 0x0;
                currentCounts[i] = 0;
            }
        }

        // The partner of a player going alone holds no cards
        for (int i = 0; i < 2; i++)
        {
            // getAlone(0) and getAlone(1) each give a seat or a negative value; for a seat, the
            // hand two places away is emptied and needs nothing.
            int aloneSeat = model.getAlone(i);
            if (aloneSeat < 0)
                continue;
            int j = (aloneSeat + 2) % 4;
            possibleBits[j] = 0;
            currentCounts[j] = 0;
            currentPacked[j] = 0;
        }

        // The fixed hands' cards are no longer possible for any other hand.
        for (int i = 0; i < 4; i++)
            possibleBits[i] &= ~(currentPacked[0] | currentPacked[1] | currentPacked[2] | currentPacked[3]);

        // possibleCards is what searchDistributions may still assign; fewer bits than cards still
        // needed throws, e.g. 5 open slots over 4 possible cards.
        possibleCards = possibleBits[0] | possibleBits[1] | possibleBits[2]
            | possibleBits[3];

        int totalCount = currentCounts[0] + currentCounts[1] + currentCounts[2]
            + currentCounts[3];
        if (Integer.bitCount(possibleCards) < totalCount)
        {
            throw new RuntimeException("Oops, possible cards does not match"
                + " card count: " + totalCount + " != "
                + Integer.bitCount(possibleCards));
        }

        // Start at the lowest possible card; with no possible cards firstBit becomes 0 once the
        // shifts pass bit 31.
        int firstBit = 0x1;
        while (firstBit != 0x0 && (possibleCards & firstBit) == 0)
        {
            firstBit <<= 1;
        }

        searchDistributions(firstBit, currentCounts[0], possibleBits[0],
            currentPacked[0], currentCounts[1], possibleBits[1],
            currentPacked[1], currentCounts[2], possibleBits[2],
            currentPacked[2], currentCounts[3], possibleBits[3],
            currentPacked[3]);
    }

    private void initializeRound()
    {
        opponentsTrumpVoid = false;
        partnerTrumpVoid = false;
        trumpSuit = model.getTrump();
        Suit upcardSuit = model.getTrumpCard().getSuit();
        // Compares trump with the upcard's printed suit: when they match, the seats between dealer
        // and leader set the void flags; otherwise both are set.
        if (trumpSuit == upcardSuit)
        {
            int dealer = model.getDealer();
            int leader = model.getLeader();
            // Walks seats after the dealer up to but not including model.getLeader(); e.g. dealer
            // 0, leader 3 and seat 1 visit seat 1 (ours, no flag) and seat 2 (an opponent, setting
            // opponentsTrumpVoid).
            for (int i = (dealer + 1) % 4; i != leader; i = (i + 1) % 4)
            {
                if (i % 2 != seat % 2)
                {
                    opponentsTrumpVoid = true;
                }
                else
                {
                    if (i != seat)
                        partnerTrumpVoid = true;
                }
            }
        }
        else
        {
            opponentsTrumpVoid = true;
            partnerTrumpVoid = true;
        }

        int dealerSeat = model.getDealer();
        opponentLedTrump = !isUpcardNotTrump() && dealerSeat % 2 != seat % 2;

        cardTracker = new CardTracker(model, seat,
            2);
        // The trick fields need trump; winningSeat runs from the trick starter to
        // model.getCurrentPlayer() over table cards indexed by seat.
        if (trumpSuit != null)
        {
            Cards tableCards = model.getTableCards();
            int leader = model.getTrickStarter();
            winnerSeat = EuchreRuleChecker.winningSeat(trumpSuit,
                leader, model.getCurrentPlayer(), tableCards);

            winningCard = tableCards.getAt(winnerSeat);
            seatOffset = (seat - leader + 4) % 4;
            if (seatOffset == 0)
            {
                ledCard = null;
            }
            else
            {
                ledCard = model.getTableCards().get(leader);
            }
        }
    }

    public static Cards nonTrumpAces(Cards cards, Suit trumpSuit)
    {
        Cards aces = new Cards();
        for (Card card : cards)
        {
            // The ace of trump is left out because its effective suit is trump.
            if (EuchreRuleChecker.effectiveSuit(card, trumpSuit) != trumpSuit
                && card.getFace() == Face.ACE)
            {
                aces.add(card);
            }
        }
        return aces;
    }

    @Override
    public void report(int hand0, int hand1, int hand2, int hand3)
    {
        // A new TrickSearch per deal solves from the current trick and starter for our seat with
        // the packed table; its best score goes to its chosen card.
        TrickSearch search = new TrickSearch();
        int bestCard = search.solve(model.getTrick(),
            model.getTrickStarter(), seat, packedTable, hand0, hand1, hand2, hand3);
        leafCount += search.getLeafCount();
        int score = search.getBestScore();
        // The result of solve is read as a one-bit card mask. Its bit position, 0 to 31, picks the
        // slot whose total and count grow.
        int cardIndex = Integer.numberOfTrailingZeros(bestCard);
        scoreTotals[cardIndex] += score;
        scoreCounts[cardIndex]++;
    }

    @Override
    public boolean shouldAcceptTrump()
    {
        return new TrumpEvaluator(model, seat)
            .shouldCallTrump();
    }

    @Override
    protected Card chooseDiscard()
    {
        Cards cards = model.getPlayerCards(seat);
        int[] counts = new int[4];
        // Starts from the first card and replaces it as the cards are scanned.
        Card discard = cards.getAt(0);

        Suit trumpSuit = model.getTrump();

        // Counts use effective suits, so a card EuchreRuleChecker treats as trump adds to trump's
        // count. The array holds four suits indexed by ordinal.
        for (Card card : cards)
        {
            Suit targetSuit = EuchreRuleChecker.effectiveSuit(card, trumpSuit);
            counts[targetSuit.ordinal()]++;
        }
        boolean singleAce = false;
        for (Card card : cards)
        {
            Suit discardSuit = EuchreRuleChecker.effectiveSuit(card,
                trumpSuit);
            Suit discardUseSuit = EuchreRuleChecker.effectiveSuit(discard,
                trumpSuit);

            // A trump card only replaces a trump discard, under the same beatsOnTrump test
            // highestTrumpCard uses, and never a non-trump one.
            if (discardSuit == trumpSuit)
            {
                if (discardUseSuit == trumpSuit
                    && EuchreRuleChecker.beatsOnTrump(discard, card, trumpSuit))
                {
                    discard = card;
                }
                continue;
            }

            // A non-trump card always replaces a trump discard
            if (discardUseSuit == trumpSuit)
            {
                // singleAce records whether this card is alone in its effective suit.
                singleAce = counts[discardSuit.ordinal()] == 1;
                discard = card;
                continue;
            }

            // Once singleAce is set, only another card alone in its suit with a smaller Face
            // ordinal replaces the discard.
            if (singleAce)
            {
                if (counts[discardSuit.ordinal()] == 1)
                {
                    if (discard.getFace().ordinal() > card.getFace().ordinal())
                    {
                        discard = card;
                    }
                }
                continue;
            }

            // A non-ace alone in its suit sets singleAce and becomes the discard, else a smaller
            // Face ordinal wins; e.g. cards [T, S, P] with T trump, S alone in its suit and P one
            // of two: S replaces T and sets singleAce, then P leaves S in place.
            if (counts[discardSuit.ordinal()] == 1
                && card.getFace() != Face.ACE)
            {
                singleAce = true;
                discard = card;
            }
            else
            {
                if (discard.getFace().ordinal() > card.getFace().ordinal())
                {
                    discard = card;
                }
            }
        }

        return discard;
    }

    @Override
    public boolean shouldGoAlone()
    {
        return new TrumpEvaluator(model, seat).shouldGoAlone();
    }

    @Override
    public Move nextMove()
    {
        EuchrePhase phase = model.getPhase();

        // Each phase builds its move; discard and play also pass the card's index in the model's
        // hand. Any other phase throws with its name.
        switch (phase)
        {
        case ACCEPT_TRUMP:
            return new AcceptTrump(model.getTrumpCard(),
                shouldAcceptTrump());

        case SELECT_TRUMP:
            return new SelectTrump(chooseTrumpSuit());

        case GO_ALONE:
            return new GoAlone(shouldGoAlone());

        case DISCARD:
        {
            Card card = chooseDiscard();
            int index = model.getPlayerCards(seat).indexOf(card);
            return new DiscardCard(card, index);
        }

        case PLAY:
        {
            Card card = choosePlay();
            int index = model.getPlayerCards(seat).indexOf(card);
            return new PlayCard(card, index);
        }
        default:
            throw new RuntimeException(phase.toString());
        }
    }

    @Override
    protected Card choosePlay()
    {
        // Must run first, since the heuristics read the fields it sets.
        initializeRound();

        // A copy of the hand, compared with the model's hand after choosing; any difference
        // throws, so the playCard probing below must leave the hand unchanged.
        ArrayList cardsArray = new Cards(
            model.getPlayerCards(seat));

        System.err.println("Eileen " + seat + ", trick " + model.getTrick()
            + ", selecting cards from: " + cardsArray);

        // From trick index 3 on, the deal search runs first; a null result falls back to the
        // heuristics.
        if (model.getTrick() >= 3)
        {
            Card bestCard = searchBestCard();
            if (bestCard != null)
                return bestCard;
        }

        Cards choices = new Cards();

        // Compute available cards to play from
        int len = cardsArray.size();
        for (int index = 0; index < len; index++)
        {
            Card testCard = (Card)cardsArray.get(index);
            // The heuristics receive only the cards that playCard accepts.
            if (rules.playCard(seat, testCard, index).isSucceeded())
            {
                choices.add(testCard);
            }
        }

        Card card = chooseCardForPlayer(choices);

        if (!cardsArray.equals(model.getPlayerCards(seat)))
        {
            throw new RuntimeException("cards lost? " + cardsArray + " != "
                + model.getPlayerCards(seat));
        }

        return card;
    }

    @Override
    public Suit chooseTrumpSuit()
    {
        return new TrumpEvaluator(model, seat)
            .chooseSuit();
    }

    public int countDistributions(CardTracker dealTracker)
    {
        final Counter counter = new Counter();
        // Replaces leafCallback with a counter, so enumerating only counts deals; it stays
        // installed until bestCardFor sets it back to this object.
        leafCallback = new ScoreSink()
        {
            @Override
            public void report(int hand0, int hand1, int hand2, int hand3)
            {
                counter.increment();
            }
        };

        enumerateDistributions(dealTracker);

        return counter.getCount();
    }

    public Card bestCardFor(CardTracker dealTracker)
    {
        leafCallback = this;
        // The table is packed once per search; report passes it to every TrickSearch.
        packedTable = CardBits.packTrick(model.getTableCards(), model.getTrump());

        // Both arrays are cleared so scores from an earlier search do not carry over.
        for (int i = 0; i < 32; i++)
        {
            scoreTotals[i] = 0;
            scoreCounts[i] = 0;
        }

        enumerateDistributions(dealTracker);

        int bestScore = Integer.MIN_VALUE;
        int bestCard = -1;
        for (int i = 0; i < 32; i++)
        {
            if (scoreCounts[i] > 0)
            {
                // Averages are scaled by 10000 before integer division; e.g. total 7 over 2 deals
                // gives 35000 and total 10 over 3 gives 33333, so the first card wins. The strict
                // > keeps the lowest bit on ties.
                int avgScore = (scoreTotals[i] * 10000) / scoreCounts[i];
                if (avgScore > bestScore)
                {
                    bestScore = avgScore;
                    bestCard = i;
                }
            }
        }

        // Turns the winning bit position back into a card under the current trump.
        return CardBits.cardFromBit(1 << bestCard, model.getTrump());
    }

    @Override
    public void dispose()
    {
        // Noop
    }

}
