/*
 * Plays Euchre hands through a server controller wrapped around the factory's rules, checking the
 * deal, bidding, discarding, following suit, scoring and match end. deal() builds a seeded model
 * and controller before each test and records rated results whenever a game or match ends. move
 * and play submit moves and report only whether they succeeded. arrange swaps in fixed hands, and
 * passFirstRound, seatZeroNames and playOut move bidding and play on, so each test can check
 * phase, turn, trump and scores after each step.
 */
package org.fenrenex.games.card.euchre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.server.BaseServerController;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.controller.server.ServerController;
import org.fenrenex.game.controller.server.SuspendingServerController;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.table.TableModelImpl;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.AcceptTrump;
import org.fenrenex.games.card.euchre.move.DiscardCard;
import org.fenrenex.games.card.euchre.move.GoAlone;
import org.fenrenex.games.card.euchre.move.PlayCard;
import org.fenrenex.games.card.euchre.move.SelectTrump;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules, driven through the server controller that GameMatch wraps around EuchreRules.
 */
public class EuchreRulesTest {

    private final EuchreGameFactory factory = new EuchreGameFactory();

    /** Seat 0 holds the five best spades, the others one suit each. */
    private static final String[] TOP_SPADES = { "JS JC AS KS QS", "9H TH QH KH AH", "9D TD QD KD AD",
            "9C TC QC KC AC" };

    private EuchreModel model;

    private ServerController table;

    /** Game and match results as the factory's raters give them at each stage end. */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void deal() {
        // Builds a new model and controller on each call; a second call inside a test starts a
        // fresh deal, while results keeps what was already recorded.
        GameOptions options = (GameOptions) new EuchreGame(null).createOptions().createOptions();
        model = factory.createModel(options);
        TableModel seats = new TableModelImpl(4);
        seats.setGameOptions(options);
        model.getPublicModel().setTableModel(seats);
        // A fixed seed, so the shuffled deal and the dealer are the same in every run.
        BaseServerController.seedRandomness(model, new GameSeed(new long[] { 3, 1, 4, 1, 5 }));
        table = new SuspendingServerController<EuchreRules, EuchreModel>(factory.createController(model)) {
        };
        // Registered before update(), so stage ends are seen from the first deal on; each ended
        // game or match adds its rating text to results.
        model.getPublicModel().registerStageListener(new StageAdapter() {
            @Override
            protected void onGameEnded() {
                results.add("game " + factory.createRatings(Stage.GAME).rate(model));
            }

            @Override
            protected void onMatchEnded() {
                results.add("match " + factory.createRatings(Stage.MATCH).rate(model));
            }
        });
        for (int seat = 0; seat < 4; seat++) {
            seats.setPlayerInfo(seat, new PlayerInfo("p" + seat, seat, true));
        }
        // Runs only after every seat has player info; this starts the deal the tests read.
        table.update();
    }

    private boolean move(int seat, Move move) {
        // A refused move comes back as not succeeded rather than throwing, so tests can assert
        // false on it.
        return table.makeMove(seat, move).isSucceeded();
    }

    private boolean play(int seat, String card) {
        Card c = Card.parse(card);
        // PlayCard takes both card and index, so the index is looked up in the seat's current
        // hand.
        return move(seat, new PlayCard(c, model.getPlayerCards(seat).indexOf(c)));
    }

    /** Replaces the shuffled deal by these hands, seat 0 first; dealer 3, seat 0 speaks first. */
    private void arrange(String turned, String... hands) {
        // Only hands and the turned card change; dealer, phase and turn stay as dealt, and the
        // stock is untouched.
        for (int seat = 0; seat < 4; seat++) {
            model.getPlayerCards(seat).replaceContents(new Cards(hands[seat]));
        }
        model.setTrumpCard(Card.parse(turned));
    }

    private void passFirstRound() {
        for (int seat = 0; seat < 4; seat++) {
            // Goes in seat order 0 to 3, the turn order when seat 0 speaks first; a seat moving
            // out of turn is refused.
            assertTrue(move(seat, new AcceptTrump(model.getTrumpCard(), false)));
        }
    }

    /** All pass the turned card, then seat 0 names trump. */
    private void seatZeroNames(Suit trump, boolean alone) {
        passFirstRound();
        assertTrue(move(0, new SelectTrump(trump)));
        assertTrue(move(0, new GoAlone(alone)));
    }

    /** Each seat plays its first legal card until the hand is over. */
    private void playOut() {
        // Scans each hand from index 0 for the first card isLegalFollow allows. The loop ends when
        // the phase leaves PLAY, that is, once the hand is scored.
        EuchreRuleChecker rules = new EuchreRuleChecker(model);
        while (model.getPhase() == EuchrePhase.PLAY) {
            int seat = model.getCurrentPlayer();
            Cards hand = model.getPlayerCards(seat);
            int i = 0;
            while (!rules.isLegalFollow(seat, hand.get(i))) {
                i++;
            }
            assertTrue(move(seat, new PlayCard(hand.get(i), i)));
        }
    }

    @Test
    public void dealsFiveCardsEachAndTurnsOneUp() {
        Set<Card> cards = new HashSet<Card>(model.getStock());
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(5, model.getPlayerCards(seat).size());
            cards.addAll(model.getPlayerCards(seat));
        }
        cards.add(model.getTrumpCard());
        // Four hands of five, the turned card and three in the stock make 24; counting them as a
        // set also proves no card was dealt twice.
        assertEquals(24, cards.size());
        assertEquals(3, model.getStock().size());
        assertEquals(3, model.getDealer());
        assertEquals(EuchrePhase.ACCEPT_TRUMP, model.getPhase());
        assertEquals(0, model.getCurrentPlayer());
    }

    @Test
    public void orderingUpGivesTheDealerTheTurnedCardToDiscard() {
        Card up = model.getTrumpCard();
        assertTrue(move(0, new AcceptTrump(up, false)));
        // Seat 2 tries out of turn after seat 0 and is refused; seat 1 is next.
        assertFalse(move(2, new AcceptTrump(up, true)));
        assertTrue(move(1, new AcceptTrump(up, true)));
        assertEquals(up.getSuit(), model.getTrump());
        assertEquals(1, model.getLeader());
        // The dealer, seat 3, now holds the turned card among six.
        assertTrue(model.getPlayerCards(3).contains(up));
        assertTrue(move(1, new GoAlone(false)));
        assertEquals(EuchrePhase.DISCARD, model.getPhase());
        Card out = model.getPlayerCards(3).get(0);
        // The index must hold the card named: out is at index 0, so index 1 is refused.
        assertFalse(move(3, new DiscardCard(out, 1)));
        assertTrue(move(3, new DiscardCard(out, 0)));
        assertEquals(5, model.getPlayerCards(3).size());
        assertTrue(model.getStock().contains(out));
        assertEquals(EuchrePhase.PLAY, model.getPhase());
        // Play starts with seat 0, to the dealer's left.
        assertEquals(0, model.getCurrentPlayer());
    }

    @Test
    public void theSecondRoundNamesAnotherSuitAndADealerPassRedeals() {
        passFirstRound();
        assertEquals(EuchrePhase.SELECT_TRUMP, model.getPhase());
        Suit turned = model.getTrumpCard().getSuit();
        // Chooses a suit that always differs from the turned one.
        Suit other = turned == Suit.HEARTS ? Suit.CLUBS : Suit.HEARTS;
        // The turned suit cannot be named in the second round.
        assertFalse(move(0, new SelectTrump(turned)));
        assertTrue(move(0, new SelectTrump(other)));
        assertEquals(other, model.getTrump());
        assertTrue(model.isTrumpSelected());
        assertTrue(move(0, new GoAlone(false)));
        assertEquals(EuchrePhase.PLAY, model.getPhase());

        // A fresh deal, and this time all four also pass in the second round.
        deal();
        passFirstRound();
        for (int seat = 0; seat < 4; seat++) {
            assertTrue(move(seat, new SelectTrump(null)));
        }
        // The thrown-in hand ends a game, and the deal passes from seat 3 to seat 0, so seat 1
        // speaks first.
        assertEquals("[game 0]", results.toString());
        assertEquals(0, model.getDealer());
        assertEquals(EuchrePhase.ACCEPT_TRUMP, model.getPhase());
        assertEquals(1, model.getCurrentPlayer());
    }

    @Test
    public void followingCountsTheLeftBowerAsTrumpAndIllegalPlaysAreRefused() {
        arrange("TD", "KD AS KS QS TS", "9C JD TC QC KC", "9S QD 9D AD AC", "9H JH TH QH KH");
        seatZeroNames(Suit.HEARTS, false);
        // Seat 0 leads, so seat 1 is refused before it.
        assertFalse(play(1, "9C"));
        assertTrue(play(0, "KD"));
        // the jack of diamonds is a heart now, so a club may go on the diamond lead
        assertTrue(play(1, "9C"));
        // Seat 2 holds diamonds (QD, 9D, AD), so 9S at index 0 is refused and the hand keeps five
        // cards.
        assertFalse(move(2, new PlayCard(Card.parse("9S"), 0)));
        assertEquals(5, model.getPlayerCards(2).size());
        assertTrue(play(2, "QD"));
        assertTrue(play(3, "9H"));
        // Seat 3 has no diamonds and trumps with 9H, so it wins the trick and leads next.
        assertEquals(3, model.getTrickWinner());
        assertEquals(3, model.getCurrentPlayer());
        assertTrue(play(3, "JH"));
        assertTrue(play(0, "AS"));
        // Hearts were led and seat 1's JD counts as a heart, so seat 1 must follow with it.
        assertFalse(play(1, "TC"));
        assertTrue(play(1, "JD"));
        assertTrue(play(2, "9S"));
        assertEquals(3, model.getTrickWinner());
        // Team 1 is seats 1 and 3, and seat 3 won both tricks.
        assertEquals(2, model.getTrickCount(1));
    }

    @Test
    public void makersScoreOneOrTwoAndAreEuchredForTwo() {
        arrange("AH", "JS JC AS 9H 9D", "KS QS TH QH KH", "TC QC KC AC 9C", "TD QD KD AD JD");
        seatZeroNames(Suit.SPADES, false);
        playOut();
        // Seat 0 named spades and made the bid: one point.
        assertEquals(1, model.getMatchScore(0));

        arrange("JH", TOP_SPADES);
        // The deal has moved to seat 0, so seat 1 speaks first and seat 0 last.
        for (int seat : new int[] { 1, 2, 3, 0 }) {
            assertTrue(move(seat, new AcceptTrump(model.getTrumpCard(), false)));
        }
        // seat 1 names spades though seat 0 holds the five best
        assertTrue(move(1, new SelectTrump(Suit.SPADES)));
        assertTrue(move(1, new GoAlone(false)));
        playOut();
        // The makers, seats 1 and 3, lose, and team 0 gains two: 1 + 2 = 3.
        assertEquals(3, model.getMatchScore(0));
        assertEquals(0, model.getMatchScore(1));
        assertEquals("[game 3, game 5]", results.toString());
    }

    @Test
    public void aLoneMarchScoresFourWithThePartnerSittingOutAndTenEndsTheMatch() {
        arrange("JH", TOP_SPADES);
        // 6 plus the four of a lone march makes 10.
        model.setMatchScore(0, 6);
        seatZeroNames(Suit.SPADES, true);
        assertTrue(play(0, "JS"));
        assertTrue(play(1, "9H"));
        // Seat 2, the lone player's partner, sits out and may not play.
        assertFalse(play(2, "9D"));
        assertTrue(play(3, "9C"));
        assertEquals(0, model.getCurrentPlayer());
        // The partner's place in the first trick stays empty.
        assertNull(model.getTrickHistory(0).getAt(2));
        playOut();
        // Reaching ten ends the match, which is then rated after the game.
        assertEquals("[game 5, match 10 - 0]", results.toString());
        // a new match: scores cleared and the first dealer moved on
        assertEquals(0, model.getMatchScore(0));
        assertEquals(0, model.getDealer());
        assertEquals(EuchrePhase.ACCEPT_TRUMP, model.getPhase());
    }
}
