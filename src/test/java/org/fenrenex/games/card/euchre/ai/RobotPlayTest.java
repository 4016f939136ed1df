package org.fenrenex.games.card.euchre.ai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.games.card.euchre.EuchreGameFactory;
import org.fenrenex.games.card.euchre.EuchrePhase;
import org.fenrenex.games.card.euchre.EuchreRules2;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.PlayCard;
import org.junit.Test;

/**
 * What the robots' play rests on, in one position: spades are trump, seat 1 made them, dealer 3.
 * Seat 2 took the first trick and leads the second holding only trumps.
 */
public class RobotPlayTest {

    private final EuchreModel model = new EuchreGameFactory().createModel(null);

    public RobotPlayTest() {
        model.setPhase(EuchrePhase.PLAY);
        model.setTrump(Suit.SPADES);
        model.setTrumpCard(Card.parse("9D"));
        model.setDealer(3);
        model.setLeader(1);
        model.setAlone(0, -1);
        model.setAlone(1, -1);
        model.getTrickHistory(0).replaceContents(new Cards("9H TH AH QH"));
        model.setTrick(1);
        model.setTrickStarter(2);
        model.setCurrentPlayer(2);
        model.getPlayerCards(2).replaceContents(new Cards("9S TS QS JS"));
    }

    @Test
    public void playedCardsAreNoLongerPossibleForAnySeat() {
        CardTracker tracker = new CardTracker(model, 2, 2);
        for (int seat = 0; seat < 4; seat++) {
            for (Card played : model.getTrickHistory(0)) {
                assertFalse(seat + " " + played, tracker.getSeatCards(seat).contains(played));
            }
        }
    }

    @Test
    public void withOnlyTrumpsTheHeuristicPlayerLeadsItsUnbeatenTopTrump() {
        assertEquals(new PlayCard(Card.parse("JS"), 3), new HeuristicPlayer(model, 2).nextMove());
    }

    @Test
    public void theCardAboveTheLeftBowerIsTheRightBower() {
        assertEquals(Card.parse("JS"), EuchreRules2.nextRankOrTrump(Card.parse("JC"), Suit.SPADES));
        assertNull(EuchreRules2.nextRankOrTrump(Card.parse("JS"), Suit.SPADES));
        assertEquals(Card.parse("JC"), EuchreRules2.nextRankOrTrump(Card.parse("AS"), Suit.SPADES));
    }

    /** TrickSolver's card scores for one deal led by seat shift, all hands moved on by shift. */
    private static int[] scores(int shift) {
        String[] hands = { "9S JS JD AH", "TD 9D JH QC", "AD 9H QD KS", "KD 9C TC KC" };
        CardNormalizer cards = new CardNormalizer(new Cards(String.join(" ", hands)), Suit.DIAMONDS);
        int[] masks = new int[4];
        for (int seat = 0; seat < 4; seat++) {
            masks[(seat + shift) % 4] = (int) cards.maskOf(new Cards(hands[seat]));
        }
        TrickSolver solver = new TrickSolver(cards);
        solver.solveDeal(shift, shift, new int[4], masks);
        int[] result = new int[52];
        for (int i = 0; i < 52; i++) {
            result[i] = solver.getCardScore(i);
        }
        return result;
    }

    @Test
    public void theSearchScoresADealAlikeForEitherSeatOfATeam() {
        assertArrayEquals(scores(0), scores(2));
    }
}
