/*
 * Callback that receives the previous state, the triggering event and the new state.
 */
package statemachine;

public interface TransitionListener<S extends Enum<S>, E extends Enum<E>> {

	public void onTransition(S oldState, E event, S newState);
}
