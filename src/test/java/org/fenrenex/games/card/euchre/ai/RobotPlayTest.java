/*
 * Tests the euchre robots' card play and the search and deal helpers behind them. The constructor
 * builds one play-phase position, and each test changes only what it needs before asking a player,
 * tracker or solver for its answer. JUnit makes a new instance for every test method, so those
 * changes never carry into another test. The search tests at the end build their own hands and
 * pass them to CardNormalizer, TrickSolver, BitmaskSolver, DealSampler, CardPicker or TrickSearch,
 * without using the shared model.
 */
package org.fenrenex.games.card.euchre.ai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.games.card.euchre.EuchreGameFactory;
import org.fenrenex.games.card.euchre.EuchrePhase;
import org.fenrenex.games.card.euchre.EuchreRuleChecker;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.PlayCard;
import org.fenrenex.util.RandomGenerator;
import org.junit.Test;

/**
 * What the robots' play rests on, in one position: spades are trump, seat 1 made them, dealer 3.
 * Seat 2 took the first trick and leads the second holding only trumps.
 */
public class RobotPlayTest {

    /**
     * The factory's default model, which every test starts from; it is rebuilt for each test
     * because the field belongs to a fresh instance.
     */
    private final EuchreModel model = new EuchreGameFactory().createModel(null);

    public RobotPlayTest() {
        model.setPhase(EuchrePhase.PLAY);
        model.setTrump(Suit.SPADES);
        model.setTrumpCard(Card.parse("9D"));
        model.setDealer(3);
        model.setLeader(1);
        model.setAlone(0, -1);
        model.setAlone(1, -1);
        // All four cards of the first trick are hearts, so four hearts are known to be out of
        // play.
        model.getTrickHistory(0).replaceContents(new Cards("9H TH AH QH"));
        // Trick index 1 is the second trick, and nobody has played to it yet.
        model.setTrick(1);
        model.setTrickStarter(2);
        // The current player equals the trick starter, so seat 2 is on lead to an empty trick.
        model.setCurrentPlayer(2);
        // Seat 2 holds four spades, including JS, which is the right bower and so the highest
        // trump.
        model.getPlayerCards(2).replaceContents(new Cards("9S TS QS JS"));
    }

    @Test
    public void playedCardsAreNoLongerPossibleForAnySeat() {
        // Each seat in turn is checked against each card of trick 0, and the assertion message
        // names the seat and the card that failed.
        CardTracker tracker = new CardTracker(model, 2, 2);
        for (int seat = 0; seat < 4; seat++) {
            for (Card played : model.getTrickHistory(0)) {
                assertFalse(seat + " " + played, tracker.getSeatCards(seat).contains(played));
            }
        }
    }

    @Test
    public void withOnlyTrumpsTheHeuristicPlayerLeadsItsUnbeatenTopTrump() {
        // In these tests the second PlayCard argument matches the card's position in the listed
        // hand: JS is fourth in "9S TS QS JS", which gives 3.
        assertEquals(new PlayCard(Card.parse("JS"), 3), new HeuristicPlayer(model, 2).nextMove());
    }

    @Test
    public void withTwoTopOffSuitCardsTheHeuristicPlayerHasControlAndLeadsLowTrump() {
        // AD and AC are the top cards of two side suits, and the other two cards are low trumps.
        model.getPlayerCards(2).replaceContents(new Cards("9S TS AD AC"));
        // The seeded generator makes any random choice the player makes repeat from run to run.
        model.getPrivateModel(2).setRandomGenerator(new RandomGenerator(1));
        assertEquals(new PlayCard(Card.parse("9S"), 0), new HeuristicPlayer(model, 2).nextMove());
    }

    @Test
    public void theOtherRobotLeadsTheTurnedDownSuitAgainstTheMakers() {
        // Trick 0, seat 0 leads; seat 1 made trump, no aces, one card in each side suit.
        model.setTrick(0);
        model.setTrickStarter(0);
        model.setCurrentPlayer(0);
        // Seat 0 has two low trumps and one card in each side suit. The trump card set in the
        // constructor is 9D, so diamonds is the suit turned down, and TD is its only diamond.
        model.getPlayerCards(0).replaceContents(new Cards("9S TS KH QC TD"));
        // Five cards match the five listed in the hand, since no card has been played yet on trick
        // 0.
        model.setCardCount(0, 5);
        assertEquals(new PlayCard(Card.parse("TD"), 4), new EuchrePlayerAi(model, 0).nextMove());
    }

    @Test
    public void theOtherRobotDealsTheOnlyTrumpLeftToTheSeatVoidInTheOtherSuits() {
        // Seat 3 has trumped hearts, clubs and diamonds, so the jack of spades is its last card.
        String[] tricks = { "AH KH 9H 9S", "9D TD AD QD", "QS KC AC TS", "KD JD KS JC" };
        // Each string gives the four cards of one finished trick. Sixteen cards are played and AS
        // is in seat 2's hand, which leaves TH, JH, QH, 9C, TC, QC and JS unseen.
        for (int trick = 0; trick < 4; trick++) {
            model.getTrickHistory(trick).replaceContents(new Cards(tricks[trick]));
        }
        model.setTrick(4);
        model.setTrickStarter(3);
        model.setCurrentPlayer(3);
        model.getPlayerCards(2).replaceContents(new Cards("AS"));
        for (int seat = 0; seat < 4; seat++) {
            model.setCardCount(seat, 1);
        }
        // Seat 0 holds one of three hearts, seat 1 one of the five cards left.
        assertEquals(15, new EuchrePlayerAi(model, 2).countDistributions(new CardTracker(model, 2, 0)));
    }

    @Test
    public void theCardAboveTheLeftBowerIsTheRightBower() {
        // With spades trump, JC is the left bower, and the next card above it is the right bower.
        // The three checks together give the top of the trump order as AS, then JC, then JS, with
        // nothing above JS.
        assertEquals(Card.parse("JS"), EuchreRuleChecker.nextRankOrTrump(Card.parse("JC"), Suit.SPADES));
        assertNull(EuchreRuleChecker.nextRankOrTrump(Card.parse("JS"), Suit.SPADES));
        assertEquals(Card.parse("JC"), EuchreRuleChecker.nextRankOrTrump(Card.parse("AS"), Suit.SPADES));
    }

    /** TrickSolver's card scores for one deal led by seat shift, all hands moved on by shift. */
    private static int[] scores(int shift) {
        // Sixteen cards dealt four to a seat, with diamonds as trump.
        String[] hands = { "9S JS JD AH", "TD 9D JH QC", "AD 9H QD KS", "KD 9C TC KC" };
        CardNormalizer cards = new CardNormalizer(new Cards(String.join(" ", hands)), Suit.DIAMONDS);
        int[] masks = new int[4];
        for (int seat = 0; seat < 4; seat++) {
            // The hand listed for seat s goes to seat (s + shift) % 4. With shift 2, the hands
            // listed for seats 0 and 1 go to seats 2 and 3.
            masks[(seat + shift) % 4] = (int) cards.maskOf(new Cards(hands[seat]));
        }
        TrickSolver solver = new TrickSolver(cards);
        // Both leading arguments are shift, so the seat that leads moves along with the hands.
        solver.solveDeal(shift, shift, new int[4], masks);
        int[] result = new int[52];
        // Reads a score for all 52 indices, whether or not each index names a dealt card.
        for (int i = 0; i < 52; i++) {
            result[i] = solver.getCardScore(i);
        }
        return result;
    }

    @Test
    public void cardsOfDifferentSuitsAreNotInOneGroup() {
        CardNormalizer cards = new CardNormalizer(new Cards("TD JD QC KC 9S AH"), Suit.DIAMONDS);
        // QC and KC are neighbours in clubs and share a group, but no card from another suit joins
        // them. That includes a diamond, even though diamonds are trump.
        assertTrue(cards.sameGroup(cards.indexOfCard(Card.parse("QC")), cards.indexOfCard(Card.parse("KC"))));
        assertFalse(cards.sameGroup(cards.indexOfCard(Card.parse("QC")), cards.indexOfCard(Card.parse("TD"))));
        assertFalse(cards.sameGroup(cards.indexOfCard(Card.parse("9S")), cards.indexOfCard(Card.parse("QC"))));
        assertFalse(cards.sameGroup(cards.indexOfCard(Card.parse("AH")), cards.indexOfCard(Card.parse("9S"))));
    }

    @Test
    public void dealsGiveEachSeatItsCountAndEachCardOnce() {
        // Seat 0 must hold both its cards, seat 1 the one left of its three, seat 2 three of four.
        int[] possible = { 0x3, 0x7, 0xf00, 0 };
        int[] counts = { 2, 1, 3, 0 };
        HandState state = new HandState();
        for (int seat = 0; seat < 4; seat++) {
            state.setPossibleCards(seat, possible[seat]);
            state.setCardCount(seat, counts[seat]);
        }
        int[] deals = new int[1];
        // For every deal, a card counts once only if the bit count of the union equals the sum of
        // the per-seat counts, and each seat's count must match what was asked.
        SolutionSink check = (a, b, c, d) -> {
            assertEquals(Integer.bitCount(a | b | c | d), Integer.bitCount(a) + Integer.bitCount(b) + Integer.bitCount(c) + Integer.bitCount(d));
            assertArrayEquals(counts, new int[] { Integer.bitCount(a), Integer.bitCount(b), Integer.bitCount(c), Integer.bitCount(d) });
            deals[0]++;
        };
        new BitmaskSolver().solve(state, check);
        assertEquals(4, deals[0]);
        // The counter already stands at 4 after the exhaustive solver, so the sampler must produce
        // 20 more deals, each passing the same checks, before hasEnoughSamples stops it.
        new DealSampler(1, null) {
            @Override
            protected boolean hasEnoughSamples() {
                return deals[0] >= 24;
            }
        }.solve(state, check);
    }

    private static Card pick(CardPicker picker, String table, String hand, String unknown) {
        // Only seat 2's hand is known. The other three seats share one list of unknown cards.
        Cards[] possible = { new Cards(unknown), new Cards(unknown), new Cards(hand), new Cards(unknown) };
        return picker.chooseCard(new RandomGenerator(1), Suit.SPADES, 2, possible, 0, 2, new Cards(table + " . ."));
    }

    @Test
    public void aPickerChoosesAgainAsANewOneWould() {
        // A visitor that accepts every remaining hand and records nothing, so CardPicker's choice
        // depends only on its own search.
        CardPicker picker = new CardPicker(20000, new Visitor() {
            @Override
            public void visit(CardNormalizer distribution) {
            }

            @Override
            public boolean accepts(int[] remainingHands) {
                return true;
            }
        });
        // Two cards left each; seats 0 and 1 have played to the trick, seat 2 is to play.
        pick(picker, "TH 9H", "JD KC", "TS KS QC AS QD AD");
        // The same picker, used a second time, must still give the card the test expects for a new
        // position.
        assertEquals(Card.parse("QC"), pick(picker, "QS AS", "QC AC", "9S JD KS TC TS JH"));
    }

    @Test
    public void theFullSearchLeadsTheCardWithTheBestOutcome() {
        String[] hands = { "AC 9H AS", "AH TS JC", "9S QS KD", "TH KS KC" };
        int[] bits = new int[4];
        for (int seat = 0; seat < 4; seat++) {
            // Each hand is turned into a bit set relative to spades as trump.
            bits[seat] = CardBits.cardsBits(new Cards(hands[seat]), Suit.SPADES);
        }
        TrickSearch search = new TrickSearch();
        int card = search.solve(2, 2, 2, 0x07070707, bits[0], bits[1], bits[2], bits[3]);
        // The queen of trump loses all three tricks; the nine or the king of diamonds loses two.
        assertEquals(Card.parse("9S"), CardBits.cardFromBit(card, Suit.SPADES));
        // The best score is -1 for the side searched, which matches losing two of the three tricks
        // with the card chosen.
        assertEquals(-1, search.getBestScore());
    }

    @Test
    public void theSearchScoresADealAlikeForEitherSeatOfATeam() {
        // Shifting by 2 moves every hand to its partner's seat and gives the lead to the partner,
        // so each team keeps its own cards and the scores should be identical.
        assertArrayEquals(scores(0), scores(2));
    }
}
