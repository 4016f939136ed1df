/*
 * Tests StateMachine with this test object as the owner of its handlers. The handlers are found by
 * the three annotations, or by a name such as onEnterIDLE, and every handler and the transition
 * listener add a line to the calls list. The expected list at the end fixes the order in which
 * handlers fire around each transition, and shows that an event with no transition throws while
 * fireIfInState does nothing.
 */
package statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import observers.ObserverList;
import org.junit.Test;

public class StateMachineTest {

    public enum State { IDLE, PLAYING, PAUSED }

    public enum Event { GO, PAUSE, STOP }

    /**
     * Runtime retention keeps these annotations visible to reflection; with any other retention
     * the machine could not find the handlers.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Enter { State value(); }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Exit { State value(); }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface On { Event value(); }

    final List<String> calls = new ArrayList<String>();

    @Enter(State.PLAYING)
    void startPlaying() {
        calls.add("enter playing");
    }

    @Exit(State.PLAYING)
    void stopPlaying() {
        calls.add("exit playing");
    }

    @On(Event.PAUSE)
    void pausing() {
        calls.add("on pause");
    }

    // found by its name
    void onEnterIDLE() {
        calls.add("enter idle");
    }

    @Test
    public void firesHandlersAroundATransitionAndRefusesAnUnknownEvent() {
        StateMachine<State, Event> machine = new StateMachine<State, Event>(this, State.class, Event.class,
                Enter.class, Exit.class, On.class);
        machine.addTransition(State.IDLE, Event.GO, State.PLAYING);
        machine.addTransition(State.PLAYING, Event.PAUSE, State.PAUSED);
        machine.addTransitions(EnumSet.of(State.PLAYING, State.PAUSED), Event.STOP, State.IDLE);
        machine.addListener(new TransitionListener<State, Event>() {
            @Override
            public void onTransition(State from, Event event, State to) {
                calls.add(from + " " + event + " " + to);
            }
        });
        // Setting the first state runs the IDLE enter handler, which is why "enter idle" comes
        // first.
        machine.setState(State.IDLE);
        machine.fire(Event.GO);
        machine.fire(Event.PAUSE);
        assertTrue(machine.isInState(State.PAUSED));
        try {
            // PAUSED has no transition for GO, so fire throws, and the message names both the
            // event and the state.
            machine.fire(Event.GO);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("No transitions for event GO in state PAUSED", expected.getMessage());
        }
        // The machine is in PAUSED, not PLAYING, so this call fires nothing and adds no entry to
        // the list.
        machine.fireIfInState(State.PLAYING, Event.GO);
        // STOP was registered for both PLAYING and PAUSED, so it leads back to IDLE from PAUSED.
        machine.fire(Event.STOP);
        // Each transition runs the old state's exit handler, then the event handler, then the
        // listener, then the new state's enter handler. GO from IDLE therefore logs the listener
        // line before "enter playing".
        assertEquals("[enter idle, IDLE GO PLAYING, enter playing, exit playing, on pause, PLAYING PAUSE PAUSED,"
                + " PAUSED STOP IDLE, enter idle]", calls.toString());
    }

    @Test
    public void anObserverProxyCanBeKeptInSetsAndLists() {
        // A set lookup and a list removal both need the proxy to be equal to itself and to keep a
        // stable hash code.
        Runnable proxy = new ObserverList<Runnable>(Runnable.class).getProxy();
        Set<Runnable> set = new HashSet<Runnable>();
        set.add(proxy);
        assertTrue(set.contains(proxy));
        List<Runnable> list = new ArrayList<Runnable>();
        list.add(proxy);
        assertTrue(list.remove(proxy));
    }
}
