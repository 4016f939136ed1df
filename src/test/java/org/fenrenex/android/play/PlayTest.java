/*
 * Drives a launched Euchre table through Table: start seeds GameSeed with a fixed Random, launches
 * the app, closes the help and waits for the first bid prompt, then keeps the match's model in a
 * field so assertions read the object the screen plays on. The tests click prompt buttons by text
 * or id, drag sprites of the player's hand, and step frames with Table.until until the model
 * reaches a phase, trick or score. The last three tests build a presenter, sprites or a hand
 * directly and need no screen play.
 */
package org.fenrenex.android.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.fenrenex.android.R;
import org.fenrenex.android.card.DeckImages;
import org.fenrenex.android.card.FittedCardSprite;
import org.fenrenex.android.card.Hand;
import org.fenrenex.android.card.SelectSuitDialog;
import org.fenrenex.android.sprite.BitmapSprite;
import org.fenrenex.android.util.MainThreadExecutor;
import org.fenrenex.android.sprite.OutlinedTextSprite;
import org.fenrenex.android.sprite.SpriteLayer;
import org.fenrenex.android.sprite.TextSprite;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardKind;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.control.session.DefaultGameSession;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.table.TableModelImpl;
import org.fenrenex.games.card.euchre.EuchreGameFactory;
import org.fenrenex.games.card.euchre.EuchrePhase;
import org.fenrenex.games.card.euchre.EuchreRuleChecker;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.PlayCard;
import org.fenrenex.games.card.euchre.ui.EuchrePresenter;
import org.fenrenex.games.card.euchre.ui.EuchreView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays Euchre by touch on the started app: the prompts, dragging cards, the robots' answers.
 * The seeds give known deals: with seed 2 seat 1 orders up after the player passes, with seed 5
 * everybody passes the turned card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class PlayTest {

	/**
	 * Set by start and by the pending-match test; the lambdas passed to until read it on every
	 * frame.
	 */
	private Table table;

	/**
	 * Captured once per start; the pause test reads table.model() again because the match drops
	 * this model when stopped.
	 */
	private EuchreModel model;

	private Table start(int seed) {
		// The Random must be in place before launch, because the deal is made while the activity
		// starts.
		GameSeed.setRandom(new Random(seed));
		table = Table.launch().closeHelp();
		// Waiting for a dialog as well as PLAYING means the first bid prompt is up before a test
		// clicks in it.
		table.until(() -> table.state() == PlayState.PLAYING && table.dialog() != null);
		model = table.model();
		return table;
	}

	private boolean armed() {
		return table.armed();
	}

	@Test
	public void orderingUpTheTurnedCard() {
		start(2);
		// Read before ordering up, since the dealer then takes this card into the hand.
		Card turned = model.getTrumpCard();
		table.click("Order up");
		table.click("With partner");
		// The dealer, seat 3, takes the turned card and discards one; the player leads.
		table.until(() -> model.getPhase() == EuchrePhase.PLAY && armed());
		assertEquals(turned.getSuit(), model.getTrump());
		assertEquals(0, model.getLeader());
		// The dealer picked up and discarded one, so both the model and the drawn hand still hold
		// five cards.
		assertEquals(5, model.getPlayerCards(3).size());
		assertEquals(5, StartTest.size(table.table().getHand(3)));
	}

	@Test
	public void namingTrumpInTheSecondRound() throws Exception {
		start(5).click("Pass");
		table.until(() -> table.dialog() instanceof SelectSuitDialog);
		// Saves suit.png and fails unless each listed button image carries a word, as
		// Table.assertWord measures it.
		table.picture("suit.png", R.id.g4a_selectSpadesButton, R.id.g4a_selectHeartsButton,
				R.id.g4a_selectClubsButton, R.id.g4a_selectDiamondsButton, R.id.g4a_hintButton);
		table.click(R.id.g4a_selectDiamondsButton);
		table.click("With partner");
		table.until(() -> model.getPhase() == EuchrePhase.PLAY && armed());
		assertEquals(Suit.DIAMONDS, model.getTrump());
		assertEquals(0, model.getLeader());
		assertFalse(model.isAlone(0));
	}

	@Test
	public void playingAHandByDragging() {
		start(2).click("Pass");
		// Seat 1 orders up and the dealer, seat 3, takes the turned card and discards one.
		table.until(() -> model.getPhase() == EuchrePhase.PLAY && armed());
		// getLeader is the seat that named trump: 1 here, 0 in the test where the player ordered
		// up.
		assertEquals(1, model.getLeader());
		assertEquals(5, StartTest.size(table.table().getHand(3)));
		// Checks each card against the live model, so the verdict follows the current trick's led
		// suit.
		EuchreRuleChecker rules = new EuchreRuleChecker(model);
		boolean refused = false;
		for (int trick = 0; trick < 5; trick++) {
			// Copy of the loop counter, because the lambdas below need an effectively final value.
			final int played = trick;
			table.until(() -> model.getTrick() == played && armed());
			Cards hand = new Cards(model.getPlayerCards(0));
			int legal = -1;
			for (int i = 0; i < hand.size(); i++) {
				if (rules.playCard(0, hand.get(i), i).isSucceeded()) {
					// Keeps the first legal index; later legal cards do not replace it.
					legal = legal < 0 ? i : legal;
				} else if (!refused) {
					// Not following suit: the card goes back and the player is still to play.
					table.drag(i, 0.5f);
					// Twenty frames of 20 ms looper time each, 400 ms in all, give the refused
					// card time to return before the hand is compared.
					for (int step = 0; step < 20; step++) {
						table.step();
					}
					assertEquals(hand, model.getPlayerCards(0));
					assertEquals(0, model.getCurrentPlayer());
					// Set once, so only the first illegal card of the whole hand is dragged; the
					// final assertTrue needs at least one trick where the player could not play
					// every card.
					refused = true;
				}
			}
			// A card lifted only a little is not played.
			table.drag(legal, 0.1f);
			assertEquals(hand, model.getPlayerCards(0));
			table.drag(legal, 0.5f);
			// The robots answer and the trick goes to its winner's team.
			table.until(() -> model.getTrick() > played || model.getTrickCount(0) + model.getTrickCount(1) == 5);
			// After trick t the two teams together hold t + 1 tricks, for example 3 after the
			// third loop, where t is 2.
			assertEquals(played + 1, model.getTrickCount(0) + model.getTrickCount(1));
			// Waits for the player's slot to be cleared, so the next loop copies the hand only
			// after the trick is gone.
			table.until(() -> table.table().getSlot(0).getCard(0) == null);
			// After the fifth trick the hand is not compared, since a new deal may already have
			// replaced it.
			if (played < 4) {
				assertEquals(hand.size() - 1, model.getPlayerCards(0).size());
			}
		}
		assertTrue(refused);
		// A score above zero on either side shows the hand was scored into the match.
		table.until(() -> model.getMatchScore(0) + model.getMatchScore(1) > 0);
	}

	@Test
	public void pauseAndResumeKeepTheGame() throws Exception {
		// Seat 1 orders up; play goes on until a robot has led and the player is to follow.
		start(2).click("Pass").playUntil(() -> model.getTrickStarter() > 0 && armed());
		Cards hand = new Cards(model.getPlayerCards(0));
		// The private icon field of the badge is read so its identity can be compared after the
		// restore.
		Field mark = TextSprite.class.getDeclaredField("rightIcon");
		mark.setAccessible(true);
		Object trump = mark.get(table.table().getHand(model.getLeader()).getBadge());
		// After stop the match holds no model, so the resume must rebuild it rather than keep the
		// old object.
		table.controller.pause().stop();
		assertNull(table.activity.getGameMatch().getModel());
		table.controller.start().resume();
		// No prompt returns, because bidding is over.
		assertNull(table.dialog());
		table.until(() -> table.state() == PlayState.PLAYING && armed());
		EuchreModel restored = table.model();
		assertEquals(hand, restored.getPlayerCards(0));
		for (int i = 0; i < hand.size(); i++) {
			assertEquals(hand.get(i), table.table().getHand(0).getCard(i));
		}
		// The partner's cards are drawn face down as unknown cards.
		assertEquals(Card.UNKNOWN, table.table().getHand(2).getCard(0));
		// The trick and the trump chooser's mark are on the table as before the pause.
		for (int seat = 0; seat < 4; seat++) {
			// Each slot shows the restored model's card for that seat, including seats that have
			// not yet played.
			assertEquals(restored.getTableCards().getAt(seat), table.table().getSlot(seat).getCard(0));
		}
		assertNotNull(trump);
		// assertSame: the restored badge shows the very icon object it showed before the pause.
		assertSame(trump, mark.get(table.table().getHand(restored.getLeader()).getBadge()));
	}

	@Test
	public void aMatchThatArrivesAfterThePauseTakesItsProgressDialogAway() {
		// The paused executor holds the background match download, so the test can pause the
		// activity while it is still DOWNLOADING_MATCH.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		table = Table.launch().closeHelp();
		table.until(() -> table.state() == PlayState.DOWNLOADING_MATCH);
		table.controller.pause();
		// The download ends while the activity is paused; one frame then delivers its result.
		background.runAll();
		table.step();
		assertNull(table.dialog());
	}

	@Test
	public void aPlayerAtAnotherSeatActsForThatSeat() {
		// A model built without the app, given a four-seat table model so the presenter can read
		// the seats.
		EuchreModel model = new EuchreGameFactory().createModel(null);
		model.getPublicModel().setTableModel(new TableModelImpl(4));
		model.setPhase(EuchrePhase.PLAY);
		model.setTrump(Suit.SPADES);
		model.setTrickStarter(2);
		model.setCurrentPlayer(2);
		// Seat 2 holds four spades; the card count is set to match.
		model.getPlayerCards(2).replaceContents(new Cards("9S TS QS JS"));
		model.setCardCount(2, 4);
		EuchreView.ActionListener[] actions = new EuchreView.ActionListener[1];
		// A proxy view that ignores every call except setActionListener, whose listener it keeps
		// so the test can act as the screen.
		EuchreView view = (EuchreView) Proxy.newProxyInstance(EuchreView.class.getClassLoader(),
				new Class<?>[] { EuchreView.class }, (proxy, method, args) -> {
					if (method.getName().equals("setActionListener")) {
						actions[0] = (EuchreView.ActionListener) args[0];
					}
					return null;
				});
		List<Move> sent = new ArrayList<>();
		// A session for seat 2 that records moves instead of sending them.
		new EuchrePresenter(new DefaultGameSession(model, 2, view) {
			@Override
			public void submitMove(Move move) {
				sent.add(move);
			}
		});
		// JS is at index 3 of "9S TS QS JS", so the listener must accept it and send exactly one
		// PlayCard with that card and index.
		assertTrue(actions[0].onPlayCard(Card.parse("JS"), 3));
		assertEquals(Collections.singletonList(new PlayCard(Card.parse("JS"), 3)), sent);
	}

	@Test
	public void spritesAreSizedDrawnAndHitWhereTheyShow() {
		start(2);
		Resources res = table.activity.getResources();
		DeckImages deck = table.table().getDeckImages();
		// A card back, 43 by 64, is smaller than the cards on the table, so it keeps its size.
		FittedCardSprite fitted = new FittedCardSprite(deck, new BitmapSprite(res, R.drawable.back_43x64), 0);
		assertEquals(43, fitted.getWidth());
		assertEquals(64, fitted.getHeight());
		// Turned about the horizontal axis, the image is narrowed from top and bottom only.
		BitmapSprite turned = new BitmapSprite(res, R.drawable.back_43x64) {
			@Override
			public float getHeightFactor() {
				return (float) (Math.PI / 6);
			}
		};
		Bitmap bitmap = Bitmap.createBitmap(43, 64, Bitmap.Config.ARGB_8888);
		turned.draw(new Canvas(bitmap), 0, 0, 255);
		assertEquals(0, Color.alpha(bitmap.getPixel(21, 4)));
		assertEquals(255, Color.alpha(bitmap.getPixel(1, 32)));
		// Centred text is touched where it is drawn, on either side of its position.
		OutlinedTextSprite text = new OutlinedTextSprite(160, Paint.Align.CENTER);
		text.setTextSize(40);
		text.setText("Pass");
		text.teleport(200, 100);
		assertTrue(text.contains(200 - text.getWidth() / 4, 100 + text.getHeight() / 2));
		assertFalse(text.contains(200 + text.getWidth() * 3 / 4, 100 + text.getHeight() / 2));
		// An empty card has the empty card's picture.
		assertTrue(deck.getCardBitmap(null) == deck.getCardBitmap(Card.newEmpty()));
	}

	@Test
	public void onlyTheTopCardOfAStackCanBeTaken() {
		start(2);
		// A stack-oriented hand with its own sprite layer, styled with the table's deck images.
		Hand stack = new Hand(new CardKind("stack"), table.activity.getResources(),
				new SpriteLayer(new MainThreadExecutor()),
				table.activity.getResources().getDrawable(R.drawable.g4a_name_frame), Hand.Orientation.STACK);
		stack.setStyle(table.table().getDeckImages());
		stack.enableCards();
		stack.setCards(new Cards(Card.ACE_OF_SPADES, Card.KING_OF_SPADES, Card.QUEEN_OF_SPADES));
		// Shrinking from three cards to two and enabling again leaves only sprite 1, the king on
		// top, selected; sprite 0 below it and sprite 2, which held the queen before, are not.
		stack.setCards(new Cards(Card.ACE_OF_SPADES, Card.KING_OF_SPADES));
		stack.enableCards();
		assertTrue(stack.getSprite(1).isSelected());
		assertFalse(stack.getSprite(0).isSelected() || stack.getSprite(2).isSelected());
	}
}
