/*
 * Searches every remaining play with all four hands known and scores each candidate card of the
 * seat to move as tricks won minus tricks lost by that seat's side. solveDeal rebuilds the current
 * trick from the cards already played and calls searchValue. searchValue maximises for that side
 * and minimises for the other, cutting off sibling moves once a parent's bound is passed. At each
 * node, solveFromState picks a move generator by position in the trick. The generator prunes some
 * cards and packs the rest into a list of 6-bit codes ending in PASS, and card order and groups
 * come from the CardNormalizer.
 */
package org.fenrenex.games.card.euchre.ai;

public class TrickSolver {

	/**
	 * End marker of a packed move list; card codes must stay below 63 to remain distinct from it.
	 */
	private static final int PASS = 63;

	/**
	 * Mask of the root card that reached the best score in the last solveDeal.
	 */
	private int bestRootCard;

	static class TrickState {
		public TrickState() {
		}

		public int leadHand; // mask with first card played

		public int leader; // player starting trick

		public int turn; // player on turn

		public int bestHand; // mask with card winning current trick

		public int bestSeat; // player making best card

		public int remainingUnion; // bitmask of cards left (all hands)

		public int hands[] = new int[4]; // remaining cards

		/**
		 * hands is copied element by element, so each slot keeps its own array.
		 */
		public void copyFrom(TrickState from) {
			this.leadHand = from.leadHand;
			this.leader = from.leader;
			this.turn = from.turn;
			this.bestHand = from.bestHand;
			this.bestSeat = from.bestSeat;
			this.hands[0] = from.hands[0];
			this.hands[1] = from.hands[1];
			this.hands[2] = from.hands[2];
			this.hands[3] = from.hands[3];
			this.remainingUnion = from.remainingUnion;
		}
	}

	/**
	 * Scratch used to build one node's move list. A single instance serves every depth, which
	 * works because searchValue copies the packed list into a local before recursing.
	 */
	static class SearchState {
		TrickState trick;

		/**
		 * Candidate cards not yet emitted; packing removes a card, and pruning clears bits without
		 * emitting them.
		 */
		int remainingCards;

		/**
		 * The packed codes so far; packShift is the bit position for the next appended code.
		 */
		long packedMoves;

		int packShift;

		/**
		 * Hands relative to the mover; these are set only in solveFirst and read by
		 * considerWinner.
		 */
		int partnerCards;

		int leftCards;

		int rightCards;

		int otherCards;

		boolean trickDone;

		/**
		 * Set only for non-leading seats, which are the only seats resolveTrick handles.
		 */
		boolean mustFollow;

		boolean voidLead;
	}

	// result
	private final int[] cardScores;

	/**
	 * Nodes visited by the last solveDeal, which resets this count.
	 */
	private int nodeCount;

	private final SearchState search;

	/**
	 * Parity of the seat passed to solveDeal; seats with this parity are maximised for.
	 */
	private int leaderParity;

	private CardNormalizer deal;

	/**
	 * One reusable child state per depth, indexed by cards played since the root. Child calls use
	 * deeper slots, so a slot can be reused across sibling moves.
	 */
	private final TrickState[] trickStates;

	public TrickSolver(CardNormalizer deal) {
		this.cardScores = new int[52];
		this.search = new SearchState();
		this.deal = deal;
		this.trickStates = new TrickState[32];
		for (int i = 0; i < 32; i++) {
			this.trickStates[i] = new TrickState();
		}
	}

	/**
	 * For each of three groups, moves to the front the candidate cards at bit positions above the
	 * lowest group card in play that is not among those candidates.
	 */
	private void reduceCandidates(int cards) {
		int minMask = deal.getThirdMask();
		int midMask = deal.getSecondMask();
		int maxMask = deal.getFirstMask();
		int minCards = cards & minMask;
		int midCards = cards & midMask;
		int maxCards = cards & maxMask;
		int remainingMask = search.trick.remainingUnion;
		enqueueMoves(minCards, (remainingMask & minMask) & ~minCards);
		enqueueMoves(midCards, (remainingMask & midMask) & ~midCards);
		enqueueMoves(maxCards, (remainingMask & maxMask) & ~maxCards);
	}

	/**
	 * Keeps move bits at or above the lowest candidate bit, so moves 0b0101 with candidates 0b0010
	 * give 0b0100. With no candidates, lowestBitOf returns 0, the mask becomes all ones, and
	 * nothing is queued.
	 */
	private void enqueueMoves(int moveMask, int candidateMask) {
		int lowMask = lowestBitOf(candidateMask) - 1;
		int effectiveMoves = moveMask & ~lowMask;
		packCards(effectiveMoves);
	}

	/**
	 * Each code enters at the low end and shifts earlier codes up. Cards packed here are therefore
	 * tried before appended ones, with the last packed tried first.
	 */
	private void packCards(int movesMask) {
		while (movesMask != 0) {
			int topMask = lowestBitOf(movesMask);
			movesMask &= (~topMask);
			int moveCode = CardNormalizer.lowestSetBit(topMask);
			search.packedMoves <<= 6;
			search.packedMoves |= moveCode;
			search.packShift += 6;
			search.remainingCards &= (~topMask);
		}
	}

	/**
	 * Prunes search.remainingCards for the second, third or fourth seat; partnerMask holds later
	 * hands. Nothing changes when voidLead and mustFollow are both false.
	 */
	private void resolveTrick(int bestMask, int partnerMask) {
		if (search.voidLead) {
			if (search.mustFollow) {
				// highestBit of an empty mask is -1, so the &= then leaves the mask unchanged.
				int dropMask = highestBit(search.remainingCards);
				search.remainingCards &= dropMask;
			} else {
				// masks below the current best card
				int allTrump = bestMask - 1;
				int myTrump = search.remainingCards & allTrump;
				// otherTrump is the part of the remaining cards outside the trump mask.
				int otherTrump = search.remainingCards & (~deal.getTrumpMask());
				if (otherTrump == 0) {
					// no non-trump cards
					int dropMinor = search.remainingCards & (~allTrump);
					// Keeps every card below bestMask's bit plus only the highest-bit card among
					// those at or above it.
					if (dropMinor != 0) {
						int dropMask = highestBit(dropMinor);
						search.remainingCards = myTrump | dropMask;
					}
				} else {
					// Since non-trump cards are available, cards at or above bestMask's bit are
					// dropped.
					search.remainingCards = otherTrump | myTrump;
				}

				// If partnerMask has no card below bestMask's bit, only the highest of the hand's
				// cards below that bit is kept. Otherwise, only the highest of the hand's cards
				// below partnerMask's lowest such card is kept, and nothing is cut when the hand
				// has none there.
				if (myTrump != 0) {
					int partnerTrump = partnerMask & allTrump;
					if (partnerTrump == 0) {
						int myMinorTrump = search.remainingCards
								& (~allTrump);
						int keepMask = highestBit(myTrump);
						search.remainingCards = myMinorTrump | otherTrump
								| keepMask;
					} else {
						int mask = lowestBitOf(partnerTrump) - 1;
						int sendTrump = myTrump & mask;
						if (sendTrump != 0) {
							int dropMask = highestBit(sendTrump);
							int myMinorTrump = search.remainingCards
									& (~allTrump);
							search.remainingCards = myMinorTrump
									| otherTrump | dropMask;
						} // else suppress
					}
				}

				TrickState state = search.trick;
				// When the current best card belongs to the mover's parity, the non-trump cards
				// are queued first through reduceCandidates.
				if (state.bestSeat % 2 == state.turn % 2) {
					if (otherTrump != 0) {
						reduceCandidates(otherTrump);
					}
				}
			}
		} else {
			if (search.mustFollow) {
				// lowest of the followers' highest legal cards
				int seat = search.trick.turn + 1;
				// For the fourth seat this loop starts at the leader and stops at once, so only
				// the current best card bounds the search.
				while (true) {
					seat = seat % 4;
					if (seat == search.trick.leader)
						break;
					int candidate = deal.normalize(
							search.trick.hands[seat],
							search.trick.leadHand);
					if (candidate != 0) {
						int high = highestBit(candidate);
						if (high < bestMask) {
							bestMask = high;
						}
					}
					++seat;
				}
				// keep only the highest of the cards at or above that bound
				int dropMask = bestMask - 1;
				// Example: a bound of 0b0100000 with remaining 0b1100100 gives minorBids
				// 0b1100000, so 0b0100000 is removed and 0b1000100 stays.
				int minorBids = search.remainingCards & (~dropMask);
				if (minorBids != 0) {
					int keepMask = minorBids & (~highestBit(minorBids));
					search.remainingCards &= (~keepMask);
				}
			}
		}
	}

	/**
	 * Places the code above every code packed so far, so this card is tried after those cards.
	 */
	private void appendCard(int cardMask) {
		int cardId = CardNormalizer.lowestSetBit(cardMask);
		search.packedMoves |= ((long) cardId << search.packShift);
		search.remainingCards &= (~cardMask);
		search.packShift += 6;
	}

	/**
	 * Returns the node's value: the maximum over moves when the mover has leaderParity's parity,
	 * otherwise the minimum. scoreLimit is the parent's current bound, and below the root a node
	 * stops as soon as it can no longer change the parent's choice.
	 */
	private int searchValue(int trickIndex, TrickState state, int scoreLimit) {
		++nodeCount;

		int handMask = state.hands[state.turn];
		int playerSeat = state.turn;

		boolean partnerAdvantage = ((state.turn % 2) == leaderParity);
		int searchBound = partnerAdvantage ? Integer.MIN_VALUE
				: Integer.MAX_VALUE;

		// restrict to the cards that may legally follow the lead
		if (playerSeat != state.leader) {
			handMask = estimateBestCard(handMask, state.leadHand);
		}

		// keep one card out of each run of equivalent cards
		if (trickIndex != 0) {
			// The root skips this step so that every hand card there gets its own score.
			handMask = filterByGroup(handMask, state.remainingUnion);
		}

		// The list is copied into the local moves before any recursion, because child nodes
		// overwrite the shared search scratch.
		long moves = solveFromState(state, handMask);

		if (handMask != 0 && moves == PASS) {
			throw new RuntimeException("No valid cards?");
		}
		// Codes are read from the low end; the loop ends when only the PASS marker is left.
		while (moves != PASS) {
			int moveCode = (int) (moves & 63);
			int cardMask = CardNormalizer.bitAt(moveCode);
			moves >>= 6;

			int moveValue = evaluateCard(cardMask, trickIndex, state,
					searchBound);
			if (trickIndex == 0) {
				cardScores[moveCode] = moveValue;
			}
			if (partnerAdvantage) {
				if (moveValue > searchBound) {
					if (trickIndex == 0) {
						// mark best card
						this.bestRootCard = cardMask;
					}
					// new best card
					searchBound = moveValue;
				}
				// No cutoff applies at the root, so every root move is scored into cardScores.
				if (trickIndex >= 1) {
					if (searchBound >= scoreLimit) {
						break;
					}
				}
			} else {
				if (moveValue < searchBound) {
					searchBound = moveValue;
				}
				if (trickIndex >= 1) {
					if (searchBound <= scoreLimit) {
						break;
					}
				}
			}
		}

		return searchBound;
	}

	/**
	 * Returns the highest set bit by peeling off the lowest bits one at a time. For 0 it returns
	 * 0xFFFFffff (-1), which leaves a mask unchanged under &=.
	 */
	static final int highestBit(int x) {
		int result = 0xFFFFffff;
		while (x != 0) {
			int low = lowestBit(x);
			x &= (~low);
			result = low;
		}
		return result;
	}

	/**
	 * Must run before any generator, since it clears the packed list and sets the flags that
	 * resolveTrick reads.
	 */
	private void startSearch(TrickState state, int handMask) {
		this.search.trick = state;
		this.search.remainingCards = handMask;
		this.search.packedMoves = 0;
		this.search.packShift = 0;

		if (state.turn == state.leader) {
			this.search.trickDone = true;
		} else {
			boolean trumpLed = deal.isTrump(state.leadHand);
			this.search.mustFollow = deal.hasAnyIn(handMask,
					state.leadHand);
			this.search.voidLead = (!trumpLed)
					&& deal.isTrump(state.bestHand);
		}
	}

	/**
	 * If opponents hold cards of the group and the hand has some, queues one card ahead of the
	 * cards encodeMoves adds later. That card is the hand's copy of the group's lowest-bit card
	 * still in play. If the partner holds that card instead, the hand's highest-bit card of the
	 * group is queued.
	 */
	private void considerWinner(TrickState state, int groupMask) {
		int maxMask = groupMask & search.remainingCards;
		// lowest card of the group still in play
		int lowestCard = lowestBit(state.remainingUnion & groupMask);
		int remainingMax = search.remainingCards & lowestCard;
		int enemyMaxs = groupMask & search.otherCards;
		int bestMax = highestBit(maxMask);
		if (enemyMaxs != 0 && maxMask != 0) {
			if (remainingMax != 0) {
				appendCard(remainingMax);
			} else if ((lowestCard & search.partnerCards) != 0) {
				appendCard(bestMax);
			}
		}
	}

	/**
	 * Plays cardMask into this depth's state slot and returns the child's value, with beats
	 * deciding the trick winner. At the end of a trick, the winner leads next, and the value gains
	 * 1 when the winner's parity matches leaderParity, otherwise it loses 1. For example, with
	 * leaderParity 0, a trick won by seat 3 subtracts 1.
	 */
	private int evaluateCard(int cardMask, int trickIndex, TrickState state,
			int scoreLimit) {
		int bestSeat;
		int bestCard;
		int probeMask;
		int playerSeat = state.turn;

		if (state.leader == playerSeat) {
			bestSeat = playerSeat;
			bestCard = cardMask;
			probeMask = cardMask;
		} else {
			if (beats(cardMask, state.bestHand)) {
				bestSeat = playerSeat;
				bestCard = cardMask;
				probeMask = state.leadHand;
			} else {
				bestSeat = state.bestSeat;
				bestCard = state.bestHand;
				probeMask = state.leadHand;
			}
		}
		// copyFrom overwrites the whole slot, so the same slot serves each sibling move.
		TrickState next = trickStates[trickIndex];
		next.copyFrom(state);
		int remainingCards = state.hands[playerSeat] & (~cardMask);
		next.hands[playerSeat] = remainingCards;
		int nextSeat = (playerSeat + 1) % 4;
		int childValue;
		if (nextSeat == state.leader) {
			boolean partnerAdvantage = ((bestSeat % 2) == leaderParity);
			// An empty hand for the winner ends the search, and the value counts only this trick.
			if (next.hands[bestSeat] != 0) {
				next.leadHand = -1;
				next.leader = bestSeat;
				next.turn = bestSeat;
				next.bestHand = -1;
				next.bestSeat = -1;
				// remainingUnion is recomputed only here, so within a trick it still includes
				// cards already played to that trick.
				next.remainingUnion = next.hands[0] | next.hands[1]
						| next.hands[2] | next.hands[3];
				childValue = searchValue(trickIndex + 1, next, scoreLimit);
			} else {
				childValue = 0;
			}
			if (partnerAdvantage) {
				childValue += 1;
			} else {
				childValue -= 1;
			}
		} else {
			// not at end of trick
			next.leadHand = probeMask;
			next.turn = nextSeat;
			next.bestHand = bestCard;
			next.bestSeat = bestSeat;
			childValue = searchValue(trickIndex + 1, next, scoreLimit);
		}

		return childValue;
	}

	/**
	 * The last seat has no later hand, so partnerMask is 0.
	 */
	private long solveFourth(TrickState state, int handMask) {
		int bestCard = state.bestHand;
		resolveTrick(bestCard, 0);
		return encodeMoves(this.search.remainingCards, this.search.packedMoves,
				this.search.packShift);
	}

	/**
	 * The second seat passes both later hands as partnerMask.
	 */
	private long solveSecond(TrickState state, int handMask) {
		int playerSeat = state.turn;
		int bestCard = state.bestHand;
		int partnerHand = state.hands[((playerSeat + 2) % 4)];
		int nextHand = state.hands[((playerSeat + 1) % 4)];
		int laterHands = nextHand | partnerHand;
		resolveTrick(bestCard, laterHands);
		return encodeMoves(search.remainingCards, search.packedMoves,
				search.packShift);
	}

	/**
	 * The third seat passes only the fourth seat's hand.
	 */
	private long solveThird(TrickState state, int handMask) {
		int playerSeat = state.turn;
		int off = state.hands[((playerSeat + 1) % 4)];
		int bestCard = state.bestHand;
		resolveTrick(bestCard, off);
		return encodeMoves(search.remainingCards, search.packedMoves,
				search.packShift);
	}

	/**
	 * For the leader, records the hands relative to itself and then queues at most one card per
	 * group, trump first, ahead of all the others.
	 */
	private long solveFirst(TrickState state, int handMask) {
		int playerSeat = state.turn;
		int partnerSeat = ((playerSeat + 2) % 4);
		int leftSeat = ((playerSeat + 1) % 4);
		int rightSeat = ((playerSeat + 3) % 4);
		this.search.partnerCards = state.hands[partnerSeat];
		this.search.leftCards = state.hands[leftSeat];
		this.search.rightCards = state.hands[rightSeat];
		this.search.otherCards = this.search.leftCards
				| this.search.rightCards;
		int groupMask = deal.getTrumpMask();
		considerWinner(state, groupMask);
		groupMask = deal.getFirstMask();
		considerWinner(state, groupMask);
		groupMask = deal.getSecondMask();
		considerWinner(state, groupMask);
		groupMask = deal.getThirdMask();
		considerWinner(state, groupMask);
		return encodeMoves(this.search.remainingCards, this.search.packedMoves,
				this.search.packShift);
	}

	private long solveFromState(TrickState state, int handMask) {
		// Position in the trick: leader 3 and turn 1 give (1 - 3 + 4) % 4 = 2, the third seat.
		int tableIndex = (state.turn - state.leader + 4) % 4;
		startSearch(state, handMask);
		switch (tableIndex) {
		case 0:
			return solveFirst(state, handMask);
		case 1:
			return solveSecond(state, handMask);
		case 2:
			return solveThird(state, handMask);
		case 3:
			return solveFourth(state, handMask);
		}
		throw new RuntimeException(String.valueOf(tableIndex));
	}

	/**
	 * Sets every cardScores entry to -1000 so that cards left unscored can be recognised, then
	 * rebuilds the current trick from cardValues. When playerSeat leads, the loop does not run and
	 * the lead and best cards stay -1.
	 */
	public int solveDeal(int trickLeader, int playerSeat, int[] cardValues,
			int[] seatCards) {
		this.leaderParity = playerSeat % 2;
		this.nodeCount = 0;
		TrickState state = new TrickState();
		state.leader = trickLeader;
		state.turn = playerSeat;
		for (int i = 0; i < 4; ++i) {
			state.hands[i] = seatCards[i];
			state.remainingUnion |= seatCards[i];
		}
		for (int i = 0; i < 52; ++i) {
			cardScores[i] = -1000;
		}

		state.leadHand = -1;
		// determine current winner
		state.bestHand = -1;
		state.bestSeat = -1;
		// Wraps around the table; for example, leader 2 and seat 1 visit seats 2, 3 and 0.
		for (int i = trickLeader; i != playerSeat; ++i, i %= 4) {
			int cardMask = cardValues[i];
			if (i == trickLeader) {
				state.leadHand = cardMask;
				state.bestHand = cardMask;
				state.bestSeat = i;
			} else {
				if (beats(cardMask, state.bestHand)) {
					state.bestHand = cardMask;
					state.bestSeat = i;
				}
			}
		}
		// The root bound of MAX_VALUE never triggers a cutoff, because the root skips cutoffs.
		searchValue(0, state, Integer.MAX_VALUE);
		return bestRootCard;
	}

	/**
	 * Returns the cards that normalize keeps for the lead. When there are none, returns all trump
	 * bits plus the highest-bit card of each of the three groups, and throws with details if even
	 * that is empty.
	 */
	int estimateBestCard(int handSet, int leadCard) {
		int valid = deal.normalize(handSet, leadCard);
		if (valid != 0) {
			return valid;
		}
		int trumpCards = deal.trumpBits(handSet);
		int maxCards = deal.getFirstMask() & handSet;
		int otherCards = deal.getSecondMask() & handSet;
		int minCards = deal.getThirdMask() & handSet;
		int result = trumpCards | highestBitValue(maxCards)
				| highestBitValue(otherCards) | highestBitValue(minCards);
		if (result == 0) {
			System.err.println("trumpCards: " + (deal.getTrumpMask() & handSet)
					+ ", result in: " + trumpCards);
			System.err.println("maxCards: " + (deal.getFirstMask() & handSet)
					+ ", result in: " + highestBitValue(maxCards));
			System.err.println("medCards: " + (deal.getSecondMask() & handSet)
					+ ", result in: " + highestBitValue(otherCards));
			System.err.println("minCards: " + (deal.getThirdMask() & handSet)
					+ ", result in: " + highestBitValue(minCards));
			throw new RuntimeException("no legal cards: "
					+ deal.cardsOf(handSet) + ", lead: "
					+ deal.cardAtMask(leadCard));
		}
		return result;
	}

	public int getNodeCount() {
		return nodeCount;
	}

	public int getCardScore(int cardIndex) {
		return this.cardScores[cardIndex];
	}

	/**
	 * Compares the cards' lowest-bit indices with deal.isLess, so the ordering comes entirely from
	 * the normalizer.
	 */
	public boolean beats(int card1, int card2) {
		int index1 = CardNormalizer.lowestSetBit(card1);
		int index2 = CardNormalizer.lowestSetBit(card2);
		return deal.isLess(index1, index2);
	}

	// packs the card indices of the set bits, 6 bits each, and appends the end marker
	long encodeMoves(int cards, long packed, int shift) {
		while (true) {
			if (cards == 0) {
				break;
			}
			int card = (lowestBit(cards));
			cards &= (~card);
			packed |= ((long) (CardNormalizer.lowestSetBit(card)) << shift);
			shift += 6;
		}
		return padWithEnd(packed, shift);
	}

	// keeps the first card of each run of the hand's cards within a group
	int filterByGroup(int handMask, int lead) {
		// Example: group 0b11011 and hand 0b10011 keep bit 0, skip bit 1, reset at bit 3 and keep
		// bit 4, giving 0b10001. Each group is then removed from interest.
		int interest = handMask;
		int filtered = 0;
		while (interest != 0) {
			int firstCard = lowestBit(interest);
			int group = deal.normalize(lead, firstCard);
			int groupCards = group;
			boolean taken = false;
			while (groupCards != 0) {
				int card = lowestBit(groupCards);
				groupCards &= (~card);
				boolean inHand = (handMask & card) != 0;
				if (!inHand) {
					// a card outside the hand ends the run
					taken = false;
					continue;
				}
				if (!taken) {
					filtered |= card;
					taken = true;
				}
			}
			interest &= (~group);
		}
		return filtered;
	}

	/**
	 * Two's complement isolates the lowest set bit; 0 gives 0.
	 */
	private static int lowestBit(int a) {
		return a & (-a);
	}

	final static int lowestBitOf(int b) {
		return b & (-b); // 011 -> 001
	}

	/**
	 * Copies the top set bit into every lower bit, then subtracting the value shifted right by one
	 * leaves only that bit, so 0b10110 becomes 0b11111 and then 0b10000. 0 gives 0, and a negative
	 * input gives its sign bit, Integer.MIN_VALUE.
	 */
	public final static int highestBitValue(int i) {
		if (i < 0) {
			return Integer.MIN_VALUE;
		}
		// thus: guaranteed to be >=0
		i |= (i >> 1);
		i |= (i >> 2);
		i |= (i >> 4);
		i |= (i >> 8);
		i |= (i >> 16);
		return i - (i >> 1);
	}

	/**
	 * Places the 6-bit PASS code directly above the last card code.
	 */
	private long padWithEnd(long output, int shift) {
		return output | (63L << shift);
	}

}
