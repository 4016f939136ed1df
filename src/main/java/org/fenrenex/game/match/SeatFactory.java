/*
 * Builds the SessionProvider for a seated player. Both paths create a GameView for the seat and a
 * MoveTurnTracker over the SeatView, and combine model, seat, view, tracker and SeatView into a
 * ManagedSession. That session is then wrapped by a session factory. Humans get views from the
 * injected ViewFactory and providers from the injected SessionFactory. Robots look up a
 * ViewFactory by player name in the ModelRegistry and get providers from an internally created
 * MoveDriverFactory.
 */
package org.fenrenex.game.match;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.session.LookupKey;
import org.fenrenex.game.session.ModelRegistry;
import org.fenrenex.game.session.MoveDriverFactory;
import org.fenrenex.game.control.SessionProvider;
import org.fenrenex.game.control.session.ManagedSession;
import org.fenrenex.game.control.session.MoveTurnTracker;
import org.fenrenex.game.control.session.SessionFactory;
import org.fenrenex.game.view.GameView;
import org.fenrenex.game.view.ViewFactory;

/**
 * A seat factory returns seat instances for players.
 * 
 *
 */
public class SeatFactory {

    private final SessionFactory humanSeatFactory;

    private final ViewFactory humanViewFactory;

    private final SessionFactory robotSeatFactory;

    private final ModelRegistry robotFactoryLookup;

    public SeatFactory(SessionFactory humanSeatFactory, ViewFactory humanViewFactory,
            ModelRegistry robotFactoryLookup) {
        this.humanSeatFactory = humanSeatFactory;
        this.humanViewFactory = humanViewFactory; // for human players
        // Robot providers come from this MoveDriverFactory, which is created here rather than
        // passed in by the caller.
        this.robotSeatFactory = new MoveDriverFactory(); // for AI players
        this.robotFactoryLookup = robotFactoryLookup;
    }

    /**
     * Human views come from humanViewFactory; moves and seat events go back through the given
     * SeatView.
     */
    public SessionProvider createHumanPlayer(SeatView view,
            PlayerInfo playerInfo, PlayerOptions playerOptions) {
        int seat = view.getSeat();
        GameModel<?, ?, ?> model = view.getModel();
        // The human view receives the model, the seat and the player info; playerOptions is not
        // passed on.
        GameView seatView = humanViewFactory.createView(model, seat, playerInfo);
        MoveTurnTracker driver = new MoveTurnTracker(view);
        ManagedSession seatController = new ManagedSession(model, seat,
                seatView, driver, view);
        // The provider wraps the ManagedSession, which holds the SeatView, so moves and start or
        // end events flow back to GameMatch through SeatController.
        return humanSeatFactory.createProvider(seatController);
    }

    public SessionProvider createRobotPlayer(SeatView view,
            PlayerInfo playerInfo, PlayerOptions playerOptions) {
        // The lookup key is built from the player name alone, so robots with the same name share a
        // view factory. A missing entry throws a RuntimeException naming the player.
        ViewFactory robotFactory = robotFactoryLookup
                .getViewFactory(new LookupKey(playerInfo.getName()));
        if (robotFactory == null) {
            throw new RuntimeException(
                    "No robot factory found for " + playerInfo.getName());
        }
        int seat = view.getSeat();
        GameView seatView = robotFactory.createView(view.getModel(), seat,
                playerInfo);
        MoveTurnTracker driver = new MoveTurnTracker(view);
        ManagedSession seatController = new ManagedSession(view.getModel(),
                seat, seatView, driver, view);
        return robotSeatFactory.createProvider(seatController);
    }

}
