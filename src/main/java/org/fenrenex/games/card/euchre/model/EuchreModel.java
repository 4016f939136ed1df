/*
 * Combines one hidden model, one public model and a private model for each seat into a single
 * Euchre game state. Its flat getters and setters forward each value to the part that holds it. A
 * player's hand comes from that player's private model, and the stock and starting player come
 * from the hidden model. Everything else comes from the public model, so a write through this
 * class changes that part directly and no copy is kept here.
 */
package org.fenrenex.games.card.euchre.model;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.model.GameModelImpl;
import org.fenrenex.games.card.euchre.EuchrePhase;
import org.fenrenex.games.card.euchre.EuchreRuleChecker;

/**
 * Model for Euchre game
 */
public class EuchreModel extends GameModelImpl<EuchreHiddenModel, EuchrePublicModel, EuchrePrivateModel> {

    private static final long serialVersionUID = 5578507663933940393L;

    /**
     * The parts are handed to the superclass; getPlayerCards later looks up a private model by
     * player seat.
     */
    public EuchreModel(EuchreHiddenModel hiddenModel, EuchrePublicModel publicModel, EuchrePrivateModel[] privateModels) {
        super(hiddenModel, publicModel, privateModels);
    }

    /**
     * Supplies no parts to the superclass.
     */
    public EuchreModel() {
    }

    /**
     * Returns the seat playing alone for the team, or -1 when nobody is, as stored in the public
     * model.
     */
    public int getAlone(int team) {
        return getPublicModel().getAlone(team);
    }

    /**
     * Only the count is public; the cards themselves come from getPlayerCards.
     */
    public int getCardCount(int player) {
        return getPublicModel().getCardCount(player);
    }

    public int getCurrentPlayer() {
        return getPublicModel().getCurrentPlayer();
    }

    public int getDealer() {
        return getPublicModel().getDealer();
    }

    public int getHandScore(int team) {
        return getPublicModel().getHandScore(team);
    }

    public int getLeader() {
        return getPublicModel().getLeader();
    }

    public int getMatchScore(int team) {
        return getPublicModel().getMatchScore(team);
    }

    public EuchrePhase getPhase() {
        return getPublicModel().getPhase();
    }

    /**
     * Reads the hand from the seat's private model, not the public model, which stores only
     * counts.
     */
    public Cards getPlayerCards(int player) {
        return getPrivateModel(player).getCards();
    }

    /**
     * Comes from the hidden model, as getStock does.
     */
    public int getStartingPlayer() {
        return getHiddenModel().getStartingPlayer();
    }

    public Cards getStock() {
        return getHiddenModel().getStock();
    }

    public Cards getTableCards() {
        return getPublicModel().getTableCards();
    }

    public int getTrick() {
        return getPublicModel().getTrick();
    }

    public int getTrickCount(int team) {
        return getPublicModel().getTrickCount(team);
    }

    public Cards getTrickHistory(int trickNumber) {
        return getPublicModel().getTrickHistory(trickNumber);
    }

    public int getTrickStarter() {
        return getPublicModel().getTrickStarter();
    }

    public int getTrickWinner() {
        return getPublicModel().getTrickWinner();
    }

    public Suit getTrump() {
        return getPublicModel().getTrump();
    }

    public Card getTrumpCard() {
        return getPublicModel().getTrumpCard();
    }

    public boolean isAlone(int team) {
        return getPublicModel().isAlone(team);
    }

    /**
     * Checks only teams 0 and 1, the two team slots the public model allocates.
     */
    public boolean isAnyAlone() {
        return isAlone(0) || isAlone(1);
    }

    /**
     * True only when the lone player stored for this player's team equals this player; the -1
     * stored when nobody goes alone never matches a seat number of 0 or more.
     */
    public boolean isGoingAlone(int player) {
        return getPublicModel().getAlone(EuchreRuleChecker.teamOf(player)) == player;
    }

    public boolean isTrumpSelected() {
        return getPublicModel().isTrumpSelected();
    }

    /**
     * Passing -1 as player clears the team's lone player, because isAlone counts only values of 0
     * or more as set.
     */
    public void setAlone(int teamId, int player) {
        getPublicModel().setAlone(teamId, player);
    }

    public void setCardCount(int player, int number) {
        getPublicModel().setCardCount(player, number);
    }

    public void setCurrentPlayer(int currentPlayer) {
        getPublicModel().setCurrentPlayer(currentPlayer);
    }

    public void setDealer(int dealer) {
        getPublicModel().setDealer(dealer);
    }

    public void setHandScore(int teamId, int score) {
        getPublicModel().setHandScore(teamId, score);
    }

    public void setLeader(int leader) {
        getPublicModel().setLeader(leader);
    }

    public void setMatchScore(int teamId, int score) {
        getPublicModel().setMatchScore(teamId, score);
    }

    public void setPhase(EuchrePhase phase) {
        getPublicModel().setPhase(phase);
    }

    public void setStartingPlayer(int startingPlayer) {
        getHiddenModel().setStartingPlayer(startingPlayer);
    }

    public void setTrick(int trick) {
        getPublicModel().setTrick(trick);
    }

    public void setTrickCount(int teamId, int count) {
        getPublicModel().setTrickCount(teamId, count);
    }

    public void setTrickStarter(int trickStarter) {
        getPublicModel().setTrickStarter(trickStarter);
    }

    public void setTrickWinner(int player) {
        getPublicModel().setTrickWinner(player);
    }

    public void setTrump(Suit trump) {
        getPublicModel().setTrump(trump);
    }

    public void setTrumpCard(Card trumpCard) {
        getPublicModel().setTrumpCard(trumpCard);
    }

    public void setTrumpSelected(boolean trumpSelected) {
        getPublicModel().setTrumpSelected(trumpSelected);
    }

    /**
     * Only the seat whose turn it is counts as active: with currentPlayer 2, isSeatActive(2) is
     * true and every other seat gives false.
     */
    @Override
    public boolean isSeatActive(int seat) {
        return seat == getPublicModel().getCurrentPlayer();
    }

}
