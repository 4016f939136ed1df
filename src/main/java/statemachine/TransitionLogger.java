/*
 * Transition listener that formats each transition as prefix, old state, new state and event, and
 * leaves output to a subclass's log method.
 */
package statemachine;

public abstract class TransitionLogger<S extends Enum<S>, E extends Enum<E>> implements TransitionListener<S, E> {

	private final String prefix;

	public TransitionLogger(String prefix) {
		super();
		this.prefix = prefix;
	}

	@Override
	public void onTransition(S oldState, E event, S newState) {
		log(prefix + " - transition from " + oldState + " to " + newState + " on event " + event);
	}

	protected abstract void log(String msg);
}
