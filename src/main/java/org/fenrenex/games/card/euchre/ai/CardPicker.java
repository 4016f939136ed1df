/*
 * Chooses a card for one seat by scoring many complete layouts of the cards with a
 * full-information search and picking the card with the best average result. chooseCard builds a
 * CardNormalizer over every card in play and turns each seat's possible cards into a HandState. It
 * passes that HandState to a Solver, which calls report once per complete layout. report runs
 * TrickSolver on the layout and adds each scored card's result to solutions and scores, and
 * bestCardByAverage then averages them. Every per-call field is reset at the start of chooseCard,
 * so report is only meaningful while solve runs inside it.
 */
package org.fenrenex.games.card.euchre.ai;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.card.sort.CardSortKey;
import org.fenrenex.util.RandomGenerator;

public class CardPicker implements SolutionSink {

	/**
	 * Search steps summed over every reported layout; the sampler built in chooseCard stops once
	 * this reaches scoreLimit.
	 */
	private int nodeCount;

	private int sampleCount;

	/**
	 * Per card index, the number of layouts in which TrickSolver gave that card a real score;
	 * scores holds the matching sum, and both are zeroed in chooseCard.
	 */
	private final int[] solutions;

	private final int[] scores;

	private CardNormalizer state;

	private TrickSolver trickSolver;

	/**
	 * Reused buffer holding the four seat masks of the layout being solved.
	 */
	private int[] guesses;

	/**
	 * Indexed by seat; solveDeal reads the entries from the trick leader up to the current seat as
	 * the cards already played to this trick.
	 */
	private int[] cardScores;

	private int trickLeader;

	private int currentSeat;

	private final Visitor filter;

	/**
	 * Node budget for the sampler rather than a trick score.
	 */
	private final int scoreLimit;

	public CardPicker(int scoreLimit, Visitor filter) {
		this.scoreLimit = scoreLimit;
		this.solutions = new int[52];
		this.scores = new int[52];
		this.filter = filter;
	}

	/**
	 * Seats from the leader up to, but not including, seat hold trick - 1 cards, and the rest hold
	 * trick. For example, trick 5, leader 1 and seat 3 give seats 1 and 2 four cards and seats 3
	 * and 0 five. Throws when a seat's possible cards cannot cover its count.
	 */
	private HandState buildDeal(int trick, Cards[] possibleCards, int leader,
			int seat, CardNormalizer state) {
		HandState deal = new HandState();
		int n = possibleCards.length;
		int remaining = trick - 1;
		for (int i = 0; i < n; ++i) {
			int player = (i + leader) % n;
			if (player == seat) {
				remaining += 1;
			}
			if (remaining > possibleCards[player].size()) {
				throw new RuntimeException("Too few possible cards: "
						+ possibleCards[player] + ", required: " + remaining);
			}
			deal.setPossibleCards(player, (int) state.maskOf(possibleCards[player]));
			deal.setCardCount(player, remaining);
		}
		return deal;
	}

	/**
	 * The set drops cards listed for more than one seat, so each card reaches the normalizer once;
	 * played trick cards are added afterwards.
	 */
	private CardNormalizer createState(Suit trumpSuit, Cards[] possibleCards,
			Cards trick) {
		Set<Card> allCards = new HashSet<>();
		for (Cards cx : possibleCards) {
			allCards.addAll(cx);
		}
		Cards cards = new Cards();
		cards.addAll(allCards);
		for (Card card : trick) {
			if (card != null) {
				cards.add(card);
			}
		}
		return new CardNormalizer(cards, trumpSuit);
	}

	/**
	 * The trick is indexed by seat, and seats with no card yet keep 0. The sort key, cast to int,
	 * is what solveDeal treats as that seat's card mask.
	 */
	private void setCardValues(Cards trick, CardSortKey sortKey) {
		for (int i = 0; i < 4; ++i) {
			Card c = trick.get(i);
			if (c != null) {
				cardScores[i] = (int) sortKey.keyOf(c);
			}
		}
	}

	/**
	 * Cards that TrickSolver did not score keep its -1000 marker and are skipped here. As a
	 * result, a card pruned in one layout does not pull its average down.
	 */
	@Override
	public void report(int firstSeatCards, int secondSeatCards,
			int thirdSeatCards, int fourthSeatCards) {
		this.sampleCount += 1;
		guesses[0] = firstSeatCards;
		guesses[1] = secondSeatCards;
		guesses[2] = thirdSeatCards;
		guesses[3] = fourthSeatCards;

		trickSolver.solveDeal(trickLeader, currentSeat, cardScores, guesses);

		int handCards = guesses[currentSeat];
		while (handCards != 0) {
			// Isolates the lowest set bit through two's complement.
			int temp = -handCards & handCards;
			handCards &= (~temp);
			int cardIndex = CardNormalizer.lowestSetBit(temp);
			int cardValue = trickSolver.getCardScore(cardIndex);
			if (cardValue > -1000) {
				solutions[cardIndex] += 1;
				scores[cardIndex] += cardValue;
			}
		}
		this.nodeCount += trickSolver.getNodeCount();
	}

	/**
	 * Scaling by 1000 before the integer division keeps three decimals, so 7 over 3 layouts gives
	 * 2333. Cards are scanned lowest bit first and the comparison is strict, so ties keep the
	 * lowest index. Returns null when no card got a score.
	 */
	protected Card bestCardByAverage(int handCards) {
		int bestScore = Integer.MIN_VALUE;
		int bestCard = -1;

		while (handCards != 0) {
			int temp = -handCards & handCards;
			handCards &= (~temp);
			int cardIndex = CardNormalizer.lowestSetBit(temp);

			int solutionCount = solutions[cardIndex];
			if (solutionCount > 0) {
				int avg = (scores[cardIndex] * 1000) / solutionCount;
				if (avg > bestScore) {
					bestCard = cardIndex;
					bestScore = avg;
				}
			}
		}

		if (bestCard == -1) {
			return null;
		}

		return state.cardAt(bestCard);
	}

	public Card chooseCard(RandomGenerator rng, Suit trumpSuit, int trick,
			Cards[] possibleCards, int leader, int seat, Cards trickCards) {
		long t0 = System.currentTimeMillis();

		// The leader's seat reaches buildDeal and solveDeal as the trick leader.
		this.trickLeader = leader;
		this.currentSeat = seat;
		this.state = createState(trumpSuit, possibleCards, trickCards);
		filter.visit(state);
		this.guesses = new int[4];
		this.cardScores = new int[4];

		setCardValues(trickCards, state);

		// Trick 1, or trick 2 with seat two or three places after the leader, uses BitmaskSolver;
		// every other case samples layouts until the node budget is spent.
		Solver solver = null;
		if (trick == 1 || (trick == 2 && seat != leader && seat != (leader + 1)
				% 4)) {
			solver = new BitmaskSolver();
		} else {
			solver = new DealSampler(rng.getSeed(), filter) {

				@Override
				protected boolean hasEnoughSamples() {
					return nodeCount >= scoreLimit;
				}

			};
		}

		// Throws only when the seat holds two or more cards fewer than trick.
		Cards playerHand = possibleCards[seat];
		if ((trick - playerHand.size()) > 1) {
			throw new RuntimeException("Size mismatch: expected " + trick
					+ ", got: " + playerHand.size() + " - " + playerHand);
		}

		// The deal, a fresh TrickSolver and zeroed tallies must all be in place before solve,
		// because report uses them for every layout.
		HandState deal = buildDeal(trick, possibleCards, trickLeader,
				currentSeat, state);
		this.trickSolver = new TrickSolver(state);
		this.sampleCount = 0;
		this.nodeCount = 0;
		Arrays.fill(solutions, 0);
		Arrays.fill(scores, 0);

		solver.solve(deal, this);

		Card bestCard = bestCardByAverage(deal.getPossibleCards(currentSeat));
		long t1 = System.currentTimeMillis();
		System.err.println("Processed " + sampleCount + " distributions, "
				+ nodeCount + " steps in " + (t1 - t0) + " ms., best: "
				+ bestCard);
		return bestCard;
	}
}
