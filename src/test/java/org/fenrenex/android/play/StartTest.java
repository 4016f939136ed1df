/*
 * Launches the app, waits until every seat has been dealt five cards, lets the animation settle,
 * saves screen.png and checks that the robot's hand is face down while the player's cards have
 * faces; size counts the cards of a drawn hand and is shared with PlayTest.
 */
package org.fenrenex.android.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.fenrenex.android.card.Hand;
import org.fenrenex.card.Card;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher entry and plays up to the first deal; the picture of the
 * screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest {

	/**
	 * Counts cards by walking indexes until getCard returns null; it relies on the hand answering
	 * null past its last card.
	 */
	static int size(Hand hand) {
		int n = 0;
		while (hand.getCard(n) != null) {
			n++;
		}
		return n;
	}

	@Test
	public void startShowsTheFirstDeal() throws Exception {
		Table table = Table.launch().closeHelp();
		table.until(() -> table.state() == PlayState.PLAYING && table.table() != null
				&& size(table.table().getHand(0)) == 5 && size(table.table().getHand(3)) == 5);
		// Ten more frames of 20 ms let the dealt cards settle before the picture.
		for (int i = 0; i < 10; i++) {
			table.step();
		}
		table.savePicture("screen.png");
		for (int seat = 0; seat < 4; seat++) {
			assertEquals(5, size(table.table().getHand(seat)));
		}
		assertEquals(Card.UNKNOWN, table.table().getHand(1).getCard(0));
		assertNotNull(table.table().getHand(0).getCard(4).getFace());
	}
}
