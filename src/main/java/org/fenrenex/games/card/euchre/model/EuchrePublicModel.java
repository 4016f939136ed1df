/*
 * Holds the table state every player may see: the phase, whose turn it is, the dealer, trump, the
 * cards on the table, each seat's card count, and each team's trick count, scores and lone player.
 * It also keeps the cards of each of five tricks. The variant constructor sizes the arrays for
 * four seats and two teams. The getters and setters read and write these arrays in place, so an
 * index outside those ranges throws ArrayIndexOutOfBoundsException.
 */
package org.fenrenex.games.card.euchre.model;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.model.PublicModelImpl;
import org.fenrenex.games.card.euchre.EuchrePhase;
import org.fenrenex.games.card.euchre.EuchreVariant;

/**
 * Public model for Euchre.
 */
public class EuchrePublicModel extends PublicModelImpl {

    private static final long serialVersionUID = 1064377558850582715L;

    private EuchrePhase phase;

    private int currentPlayer;

    private int dealer;

    private Cards tableCards;

    /**
     * Number of cards held by each of the four seats, indexed by seat; the hands themselves live
     * in the private models.
     */
    private int[] cardCounts;

    private Suit trump;

    private Card trumpCard;

    /**
     * Tricks counted for each team, indexed by team 0 or 1.
     */
    private int[] trickCount;

    private int leader;

    private int trickStarter;

    private int trick;

    private int[] handScore;

    private int[] matchScore;

    /**
     * Five entries, one for each trick number 0 to 4; any other number makes getTrickHistory throw
     * ArrayIndexOutOfBoundsException.
     */
    private Cards[] trickHistory;

    private int trickWinner;

    /**
     * Lone player for each team, with -1 meaning nobody goes alone.
     */
    private int[] alone;

    private boolean trumpSelected;

    public EuchrePublicModel(EuchreVariant variant) {
        tableCards = new Cards(4);
        cardCounts = new int[4];
        trickCount = new int[2];
        handScore = new int[2];
        matchScore = new int[2];
        alone = new int[2];
        // Both teams start at -1 so that isAlone reports false until a seat is set; the array
        // default of 0 would read as seat 0 going alone.
        alone[0] = -1;
        alone[1] = -1;
        trickHistory = new Cards[5];
        for (int k = 0; k < 5; k++) {
            trickHistory[k] = new Cards(4);
        }
    }

    /**
     * Allocates nothing: every array and Cards field stays null, so the indexed getters and
     * setters throw NullPointerException on an object built this way.
     */
    public EuchrePublicModel() {
    }

    public int getAlone(int team) {
        return alone[team];
    }

    public int getCardCount(int player) {
        return cardCounts[player];
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    public int getDealer() {
        return dealer;
    }

    public int getHandScore(int team) {
        return handScore[team];
    }

    public int getLeader() {
        return leader;
    }

    public int getMatchScore(int teamId) {
        return matchScore[teamId];
    }

    public EuchrePhase getPhase() {
        return phase;
    }

    public Cards getTableCards() {
        return tableCards;
    }

    public int getTrick() {
        return trick;
    }

    public int getTrickCount(int teamId) {
        return trickCount[teamId];
    }

    public Cards getTrickHistory(int trickNumber) {
        return trickHistory[trickNumber];
    }

    public int getTrickStarter() {
        return trickStarter;
    }

    public int getTrickWinner() {
        return trickWinner;
    }

    public Suit getTrump() {
        return trump;
    }

    public Card getTrumpCard() {
        return trumpCard;
    }

    /**
     * Any value of 0 or more is a seat; the -1 set in the constructor means no lone player.
     */
    public boolean isAlone(int team) {
        return alone[team] >= 0;
    }

    public boolean isTrumpSelected() {
        return trumpSelected;
    }

    public void setAlone(int teamId, int player) {
        alone[teamId] = player;
    }

    public void setCardCount(int player, int number) {
        cardCounts[player] = number;
    }

    public void setCurrentPlayer(int currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public void setDealer(int dealer) {
        this.dealer = dealer;
    }

    public void setHandScore(int team, int score) {
        handScore[team] = score;
    }

    public void setLeader(int leader) {
        this.leader = leader;
    }

    public void setMatchScore(int teamId, int score) {
        matchScore[teamId] = score;
    }

    public void setPhase(EuchrePhase phase) {
        this.phase = phase;
    }

    public void setTrick(int trick) {
        this.trick = trick;
    }

    public void setTrickCount(int teamId, int count) {
        trickCount[teamId] = count;
    }

    public void setTrickStarter(int trickStarter) {
        this.trickStarter = trickStarter;
    }

    public void setTrickWinner(int trickWinner) {
        this.trickWinner = trickWinner;
    }

    public void setTrump(Suit trump) {
        this.trump = trump;
    }

    public void setTrumpCard(Card trumpCard) {
        this.trumpCard = trumpCard;
    }

    public void setTrumpSelected(boolean trumpSelected) {
        this.trumpSelected = trumpSelected;
    }
}
