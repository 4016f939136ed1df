/*
 * Immutable pair of an enum event and the enum state it leads to, both set once in the
 * constructor.
 */
package statemachine;

/**
 * The source state is the key in StateMachine's map, so only the event and the target are kept.
 */
class Transition<S extends Enum<S>, E extends Enum<E>> {

	private final E event;

	private final S toState;

	public Transition(E event, S toState) {
		super();
		this.toState = toState;
		this.event = event;
	}

	public E getEvent() {
		return event;
	}

	public S getToState() {
		return toState;
	}
}
