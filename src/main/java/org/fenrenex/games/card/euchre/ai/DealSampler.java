/*
 * Draws random complete layouts that respect each seat's possible cards and card count, and passes
 * each layout to a SolutionSink. solve first narrows the possibilities once. It then repeatedly
 * resets the shared per-seat arrays and calls assignCards, which deals round-robin from a random
 * seat; a dead end simply starts a fresh attempt. Subclasses decide when to stop by overriding
 * hasEnoughSamples.
 */
package org.fenrenex.games.card.euchre.ai;

import org.fenrenex.util.RandomGenerator;

public class DealSampler implements Solver {

	private final RandomGenerator rng;

	private final Visitor filter;

	/**
	 * Per-seat scratch arrays filled by solve and consumed by assignCards: cards dealt so far,
	 * cards still owed, cards still drawable, and how many are drawable.
	 */
	private final int[] assigned;

	private final int[] remainingCounts;

	private final int[] availableCards;

	private final int[] availableCounts;

	private int sampleCount;

	public DealSampler(long seed, Visitor filter) {
		this.rng = new RandomGenerator(seed);
		this.filter = filter;
		this.assigned = new int[4];
		this.remainingCounts = new int[4];
		this.availableCards = new int[4];
		this.availableCounts = new int[4];
	}

	/**
	 * Starting at a random seat, gives each seat that still needs cards one random drawable card
	 * in turn and removes that card from every seat's drawable set. trials counts seats skipped in
	 * a row because they need nothing, so four in a row means every seat is full. Returns false
	 * when a seat still needs a card but has none drawable.
	 */
	private boolean assignCards() {
		int startSeat = rng.nextInt(4);
		int trials = 0;
		while (true) {
			if (remainingCounts[startSeat] == 0 && trials < 4) {
				++trials;
				++startSeat;
				startSeat = startSeat % 4;
				continue;
			}

			if (trials == 4) {
				return true;
			}

			if (availableCards[startSeat] == 0) {
				return false;
			}

			// availableCounts always equals the bit count of availableCards, so rn picks among
			// exactly the drawable cards.
			int rn = rng.nextInt(availableCounts[startSeat]);
			int cardMask = selectBit(availableCards[startSeat], rn);
			assigned[startSeat] |= cardMask;
			remainingCounts[startSeat] -= 1;
			trials = 0;

			for (int ax = 0; ax < 4; ++ax) {
				if ((availableCards[ax] & cardMask) != 0) {
					availableCards[ax] &= (~cardMask);
					availableCounts[ax] -= 1;
				}
			}
			++startSeat;
			startSeat = startSeat % 4;
		}
	}

	@Override
	public void solve(HandState state, SolutionSink sink) {
		int[] guesses = new int[4];
		for (int j = 0; j < 4; ++j) {
			guesses[j] = state.getPossibleCards(j);
		}

		// A seat whose possible cards equal its count must hold all of them, so those cards are
		// removed from the other seats. This runs once, in seat order.
		int handMask = 0;
		for (int i = 0; i < 4; ++i) {
			int pcs = guesses[i];
			int nc = Integer.bitCount(pcs);
			int rem = state.getCardCount(i);
			if (nc == rem) {
				for (int j = 0; j < 4; ++j) {
					if (j != i) {
						guesses[j] &= (~pcs);
					}
				}
			}
			handMask |= guesses[i];
		}
		this.sampleCount = 0;
		int trials = 0;
		while (!hasEnoughSamples()) {
			int cardsToDeal = 0;
			for (int i = 0; i < 4; ++i) {
				assigned[i] = 0;
				remainingCounts[i] = state.getCardCount(i);
				availableCards[i] = (guesses[i] & (~assigned[i]));
				availableCounts[i] = Integer.bitCount(availableCards[i]);
				cardsToDeal += remainingCounts[i];
			}

			// With fewer distinct cards than the seats need, no layout can exist, so sampling
			// stops here instead of looping.
			if (Integer.bitCount(handMask) < cardsToDeal) {
				System.err
						.println("WARNING: cannot fulfill any distributions");
				return;
			}

			// trials counts attempts since the last reported layout, failed deals included.
			trials += 1;
			boolean ok = assignCards();
			if (ok) {
				// The filter applies only to the first ten attempts after a report. Later layouts
				// are reported even if the filter would reject them, so a strict filter cannot
				// stall sampling.
				if (trials <= 10) {
					if (filter != null) {
						if (!filter.accepts(assigned)) {
							continue;
						}
					}
				}
				sink.report(assigned[0], assigned[1], assigned[2], assigned[3]);
				this.sampleCount += 1;
				trials = 0;
			}
		}
	}

	/**
	 * Clears the k lowest set bits and returns the next one, which is the k-th set bit counting
	 * from 0. For example, 0b10110 with k 1 returns 0b100.
	 */
	private int selectBit(int remaining, int k) {
		for (int i = 0; i < k; ++i) {
			remaining = remaining & (remaining - 1);
		}
		return remaining & (-remaining);
	}

	// supplied by subclasses
	protected boolean hasEnoughSamples() {
		// throw null raises a NullPointerException, so solve can only run on a subclass that
		// overrides this method.
		throw null;
	}

}
