/*
 * TransitionLogger that writes each formatted transition line to standard error.
 */
package statemachine;

public class ConsoleTransitionLogger<S extends Enum<S>, E extends Enum<E>> extends TransitionLogger<S, E> {

	public ConsoleTransitionLogger(String prefix) {
		super(prefix);
	}

	@Override
	protected void log(String msg) {
		System.err.println(msg);
	}

}
