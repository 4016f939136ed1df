/*
 * Applies euchre moves to the model and steers each hand through its phases. Each move method
 * changes hands, trump or alone flags, then sets the next current player and phase. The overridden
 * lifecycle hooks deal, close tricks and score. Seats 0 to 3 play in order and a team is seat mod
 * 2, so partners sit two apart. EuchreRuleChecker supplies the lead seat and serves as the move
 * source.
 */
package org.fenrenex.games.card.euchre;

import java.util.ArrayList;
import java.util.EnumSet;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.game.AbstractGameController;
import org.fenrenex.game.MoveSource;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.EuchreMoveVisitor;

public class EuchreRules extends AbstractGameController<EuchreModel> implements
		EuchreMoveVisitor
{

	private final EuchreModel model;

	private final EuchreRuleChecker checker;

	public EuchreRules(EuchreModel model)
	{
		super(model);
		this.model = model;
		this.checker = new EuchreRuleChecker(model);
	}

	private void beginSelectTrump()
	{
		model.setPhase(EuchrePhase.SELECT_TRUMP);
		// Naming a suit begins left of the dealer: with dealer 3, seat 0 names first.
		model.setCurrentPlayer((model.getDealer() + 1) % 4);
	}

	private MoveResult resolveAccept()
	{
		// The dealer holding six cards must discard one, unless the partner plays alone.
		if (model.getCardCount(model.getDealer()) == 6
				&& !(model.isGoingAlone((model.getDealer() + 2) % 4)))
		{
			startDiscard();
		}
		else
		{
			startPlay();
		}
		return MoveResult.SUCCEEDED;
	}

	private void setTrump(int player, Suit suit)
	{
		// Whoever fixes trump becomes leader, which decides the making team when scoring, and
		// answers the go-alone question next.
		model.setTrump(suit);
		model.setLeader(player);
		model.setCurrentPlayer(player);
		model.setPhase(EuchrePhase.GO_ALONE);
	}

	private void startPlay()
	{
		int seat = checker.getLeadSeat();
		model.setTrickStarter(seat);
		model.setCurrentPlayer(seat);
		model.setPhase(EuchrePhase.PLAY);
	}

	private void startDiscard()
	{
		model.setCurrentPlayer(model.getDealer());
		model.setPhase(EuchrePhase.DISCARD);
	}

	@Override
	public MoveSource getMoveSource()
	{
		return checker;
	}

	@Override
	public MoveResult discardCard(int player, Card card, int index)
	{
		// Removes the card by index, puts the passed card into the stock, then starts play, so the
		// dealer discards only once.
		ArrayList<Card> cards = model.getPlayerCards(player);
		cards.remove(index);
		model.setCardCount(player, cards.size());
		model.getStock().addCard(card);
		startPlay();
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult playCard(int player, Card card, int index)
	{
		Cards trickCards = model.getTableCards();
		ArrayList<Card> cards = model.getPlayerCards(player);

		// Before playing, a hand holds 5 minus the trick number: 5 on trick 0, 1 on trick 4.
		if (cards.size() != 5 - model.getTrick())
		{
			throw new RuntimeException(
					"card count mismatch before movePlayCard, trick="
							+ model.getTrick() + ", cards: " + cards);
		}

		cards.remove(index);
		model.setCardCount(player, cards.size());
		trickCards.setAt(player, card);

		// Example: seat 0 goes alone, so getAlone(0) is 0. After seat 1 plays the next seat is 2,
		// and (2+2)%4 is 0, so seat 3 plays instead.
		int currentPlayer = (model.getCurrentPlayer() + 1) % 4;
		// Skip the partner of a player who goes alone.
		if (model.getAlone(currentPlayer % 2) == (currentPlayer + 2) % 4)
		{
			currentPlayer = (currentPlayer + 1) % 4;
		}

		// Coming back to the trick starter means every active seat has played, so startRound
		// closes the trick.
		if (currentPlayer == model.getTrickStarter())
		{
			startRound();
		}
		else
		{
			model.setCurrentPlayer(currentPlayer);
		}

		if (cards.size() != 4 - model.getTrick())
		{
			throw new RuntimeException(
					"card count mismatch after movePlayCard!");
		}

		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult goAlone(int player, boolean goAlone)
	{
		if (goAlone)
		{
			// The lone seat is stored under its team, seat mod 2; onGameStarted resets both teams
			// to -1.
			model.setAlone(player % 2, player);
		}
		resolveAccept();
		return MoveResult.SUCCEEDED;
	}

	@Override
	protected void onGameEnded()
	{
		model.setDealer((model.getDealer() + 1) % 4);
		int makerTeam = model.getLeader() % 2;
		int defenderTeam = (makerTeam + 1) % 2;
		if (model.getTrump() != null)
		{
			int score;
			// Makers need 3 tricks. Taking 3 or 4 scores 1, and taking all 5 scores 2, or 4 when
			// alone. Otherwise the defenders score 2, or 4 when isAlone holds for their team.
			if (model.getTrickCount(makerTeam) >= 3)
			{
				if (model.getTrickCount(makerTeam) == 5)
				{
					if (model.isAlone(makerTeam))
					{
						score = 4;
					}
					else
					{
						score = 2;
					}
				}
				else
				{
					score = 1;
				}
				model.setHandScore(makerTeam, score);
				score = model.getMatchScore(makerTeam) + score;
				model.setMatchScore(makerTeam, score);
			}
			else
			{
				if (model.isAlone(defenderTeam))
				{
					score = 4;
				}
				else
				{
					score = 2;
				}
				model.setHandScore(defenderTeam, score);
				score = model.getMatchScore(defenderTeam) + score;
				model.setMatchScore(defenderTeam, score);
			}
			// score now holds the new match total. For example, 8 plus a 2-point hand gives 10,
			// which starts a new match.
			if (score >= 10)
			{
				startMatch();
			}
		}
	}

	@Override
	protected void onGameStarted()
	{
		Cards stock = model.getStock();
		stock.clear();
		final EnumSet<Face> faces = EnumSet.of(Face.NINE, Face.TEN,
				Face.JACK, Face.QUEEN, Face.KING, Face.ACE);
		for (Suit suit : Suit.values())
		{
			for (Face face : faces)
			{
				stock.add(new Card(face, suit));
			}
		}
		stock.shuffle(model.getRandomGenerator());

		ArrayList<Card> tableCards = model.getTableCards();

		// Each seat gets five cards from the stock's end. The turned-up card is popped only after
		// all four hands are dealt.
		for (int i = 0; i < 4; i++)
		{
			tableCards.set(i, null);
			Cards cards = model.getPlayerCards(i);
			cards.clear();
			for (int j = 0; j < 5; j++)
			{
				Card card = stock.popLast();
				cards.addCard(card);
			}
			model.setCardCount(i, cards.size());
		}

		for (int i = 0; i < 2; i++)
		{
			model.setTrickCount(i, 0);
			model.setAlone(i, -1);
			model.setHandScore(i, 0);
		}
		for (int i = 0; i < 5; i++)
		{
			Cards trickCards = model.getTrickHistory(i);
			trickCards.setAt(0, null);
			trickCards.setAt(1, null);
			trickCards.setAt(2, null);
			trickCards.setAt(3, null);
		}

		model.setTrickWinner(-1);
		model.setTrump(null);
		model.setTrumpCard(stock.popLast());
		model.setTrumpSelected(false);
		model.setCurrentPlayer((model.getDealer() + 1) % 4);
		model.setTrick(0);
		model.setPhase(EuchrePhase.ACCEPT_TRUMP);
	}

	@Override
	protected void onMatchEnded()
	{
		model.setStartingPlayer((model.getStartingPlayer() + 1) % 4);
	}

	@Override
	protected void onMatchStarted()
	{
		for (int i = 0; i < 2; i++)
		{
			model.setMatchScore(i, 0);
		}
		model.setDealer(model.getStartingPlayer());
	}

	@Override
	protected void onRoundEnded()
	{
		Suit trump = model.getTrump();
		// With no trump set, the end of the round calls startGame and then clears the trick
		// winner.
		if (trump == null)
		{
			startGame();
			model.setTrickWinner(-1);
		}
		else
		{
			int starter = model.getTrickStarter();

			Cards trickCards = model.getTableCards();

			int trick = model.getTrick();
			model.getTrickHistory(trick).replaceContents(trickCards);

			// The winner is found from trump, the leading seat and the table cards; the winner's
			// team, seat mod 2, gains a trick.
			int winner = EuchreRuleChecker
					.winningSeatFrom(trump, starter, trickCards);

			model.setTrickWinner(winner);
			int winningTeam = winner % 2;
			model.setTrickCount(winningTeam,
					model.getTrickCount(winningTeam) + 1);

			trick++;
			// After the fifth trick (trick reaches 5) the hand is over and a new one is dealt.
			if (trick == 5)
			{
				startGame();
			}
			else
			{
				model.setTrick(trick);
			}
		}
	}

	@Override
	protected void onRoundStarted()
	{
		// Outside PLAY a new round changes nothing. In PLAY the last trick winner leads and the
		// table is cleared.
		if (model.getPhase() == EuchrePhase.PLAY)
		{
			int trickWinner = model.getTrickWinner();
			model.setTrickStarter(trickWinner);
			model.setCurrentPlayer(trickWinner);
			Cards trickCards = model.getTableCards();
			for (int i = 0; i < 4; i++)
			{
				trickCards.setAt(i, null);
			}
		}
	}

	@Override
	protected void onSessionStarted()
	{
		// With seat 3 as the first starting player, the first match's dealer is seat 3 and seat 0
		// is asked first.
		model.setStartingPlayer(3);
	}

	@Override
	public MoveResult selectTrump(int player, Suit value)
	{
		// A null suit is a pass. If the dealer passes too, startGame runs with trump still null,
		// and onGameEnded scores nothing.
		if (value == null)
		{
			if (player == model.getDealer())
			{
				startGame();
			}
			else
			{
				model.setCurrentPlayer((player + 1) % 4);
			}
		}
		else
		{
			model.setTrumpSelected(true);
			setTrump(player, value);
		}
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult acceptTrump(int player, boolean accept)
	{
		if (accept)
		{
			// The dealer picks up the turned-up card whoever accepted. The dealer then holds six
			// cards and heads to DISCARD unless the dealer's partner goes alone.
			int dealer = model.getDealer();
			Card trumpCard = model.getTrumpCard();
			ArrayList<Card> dealerCards = model.getPlayerCards(dealer);
			dealerCards.add(trumpCard);
			model.setCardCount(dealer, dealerCards.size());
			model.setLeader(player);
			setTrump(player, trumpCard.getSuit());
		}
		else
		{
			// The seat comes from the model, not the player argument; after the dealer declines,
			// bidding turns to naming a suit.
			int currentPlayer = model.getCurrentPlayer();
			if (currentPlayer == model.getDealer())
			{
				beginSelectTrump();
			}
			else
			{
				currentPlayer++;
				currentPlayer = currentPlayer % 4;
				model.setCurrentPlayer(currentPlayer);
			}
		}

		return MoveResult.SUCCEEDED;
	}

}
