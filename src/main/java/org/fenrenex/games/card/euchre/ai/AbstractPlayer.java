/*
 * Base for computer players: nextMove reads the model's current phase and wraps the answer of one
 * abstract decision method in the matching move. Subclasses supply the five decisions. Discard and
 * play moves also carry the chosen card's position in this seat's hand, looked up after the choice
 * is made.
 */
package org.fenrenex.games.card.euchre.ai;

import org.fenrenex.card.Card;
import org.fenrenex.card.Suit;
import org.fenrenex.game.session.MoveSource;
import org.fenrenex.game.move.Move;
import org.fenrenex.games.card.euchre.EuchrePhase;
import org.fenrenex.games.card.euchre.EuchreRuleChecker;
import org.fenrenex.games.card.euchre.model.EuchreModel;
import org.fenrenex.games.card.euchre.move.AcceptTrump;
import org.fenrenex.games.card.euchre.move.DiscardCard;
import org.fenrenex.games.card.euchre.move.GoAlone;
import org.fenrenex.games.card.euchre.move.PlayCard;
import org.fenrenex.games.card.euchre.move.SelectTrump;

public abstract class AbstractPlayer implements MoveSource {

    /**
     * Seat whose hand is searched when a chosen discard or play card is turned into its index.
     */
    protected final int seat;

    protected final EuchreModel model;

    protected final EuchreRuleChecker rules;

    public AbstractPlayer(EuchreModel model, int seat) {
        this.seat = seat;
        this.model = model;
        // rules is built over the same model instance that this player reads.
        this.rules = new EuchreRuleChecker(this.model);
    }

    @Override
    public Move nextMove() {
        EuchrePhase phase = model.getPhase();
        switch (phase) {
            case ACCEPT_TRUMP: {
                boolean yes = shouldAcceptTrump();
                Move move = new AcceptTrump(model.getTrumpCard(), yes);
                return move;
            }
            case SELECT_TRUMP: {
                Suit newSuit = chooseTrumpSuit();
                Move move = new SelectTrump(newSuit);
                return move;
            }
            // This case has no braces, so the move declared here stays in scope for the DISCARD
            // and PLAY cases, which assign it without declaring it; bracing this case would stop
            // them compiling.
            case GO_ALONE:
                boolean yes = shouldGoAlone();
                Move move = new GoAlone(yes);
                return move;
            case DISCARD: {
                Card card = chooseDiscard();
                // The card's position in this seat's current hand goes into the move together with
                // the card.
                int cardIndex = model.getPlayerCards(seat).indexOf(card);
                move = new DiscardCard(card, cardIndex);
                return move;
            }
            case PLAY: {
                Card card = choosePlay();
                int cardIndex = model.getPlayerCards(seat).indexOf(card);
                move = new PlayCard(card, cardIndex);
                return move;
            }
            default:
                // Phases with no player decision end here, with the phase name as the message.
                throw new RuntimeException(phase.toString());
        }
    }

    protected abstract boolean shouldAcceptTrump();

    protected abstract Card chooseDiscard();

    protected abstract boolean shouldGoAlone();

    @Override
    public void dispose() {
        // do nothing
    }

    protected abstract Card choosePlay();

    protected abstract Suit chooseTrumpSuit();

}
