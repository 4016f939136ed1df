/*
 * Runs a finite state machine over two enum types, with transitions added as (from, event, to)
 * triples and handler methods found by reflection on a target object. The constructor walks the
 * target's class and its superclasses, mapping each annotated or prefix-named method to an enum
 * constant. fire takes the current state's first transition for the event, then runs the exit
 * handler, the event handler, the state change, the listener notification and the enter handler in
 * that order. Before setState the current state is null, and fire then throws unless transitions
 * were added from null.
 */
package statemachine;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import observers.Cancelable;
import observers.ObserverList;
import org.fenrenex.util.EnumUtil;
import reflection.ReflectionUtil;

/**
 * A simple state machine class. Neither concurrent nor thread-safe.
 */
public class StateMachine<S extends Enum<S>, E extends Enum<E>> {

	/**
	 * Transitions are grouped by source state and kept in insertion order; fire takes the first
	 * match, so a later duplicate (from, event) pair is never reached.
	 */
	private final Map<S, List<Transition<S, E>>> transitions;

	private final Map<S, Method> onEnterMethods;

	private final Map<S, Method> onExitMethods;

	private final Map<E, Method> onEventMethods;

	/**
	 * Receives every reflective handler call; it is this machine when the constructor was given
	 * null.
	 */
	private final Object target;

	/**
	 * Null until setState; only setState and fire write it.
	 */
	private S currentState;

	private final ObserverList<TransitionListener<S, E>> listeners;

	private final Class<S> stateClass;

	private final Class<E> eventClass;

	/**
	 * 
	 * @param target
	 *            object whose methods are invoked, may be null - in that case the state machine itself is used.
	 * @param onEnterAnnotation
	 *            annotation marking methods executed on entering a state
	 */
	public StateMachine(Object target, Class<S> stateClass, Class<E> eventClass,
			Class<? extends Annotation> onEnterAnnotation, Class<? extends Annotation> onExitAnnotation,
			Class<? extends Annotation> onEventAnnotation) {
		super();
		// With a null target, handlers are looked up on this object's runtime class, so a subclass
		// can declare them.
		if (target == null) {
			target = this;
		}
		this.target = target;
		this.stateClass = stateClass;
		this.eventClass = eventClass;
		transitions = new HashMap<S, List<Transition<S, E>>>();
		onEnterMethods = new EnumMap<S, Method>(stateClass);
		onExitMethods = new EnumMap<S, Method>(stateClass);
		onEventMethods = new EnumMap<E, Method>(eventClass);
		// The handler maps are filled here once; setState and fire only read them.
		collectStateMethods(target.getClass(), onEnterAnnotation, "onEnter", onEnterMethods);
		collectStateMethods(target.getClass(), onExitAnnotation, "onExit", onExitMethods);
		collectEventMethods(target.getClass(), onEventAnnotation, "onEvent", onEventMethods);
		listeners = createListeners();
	}

	@SuppressWarnings("unchecked")
	private void collectEventMethods(Class<?> clazz, Class<? extends Annotation> methodAnnotation, String onMethodPrefix,
			Map<E, Method> _onEventMethods) {
		// collect on-event methods
		for (Method method : clazz.getDeclaredMethods()) {
			// A null annotation class turns off annotation lookup, leaving only the name-prefix
			// convention.
			Annotation annotation = methodAnnotation == null ? null : method.getAnnotation(methodAnnotation);
			if (annotation != null) {
				// method with the annotation
				Method valueMethod;
				try {
					// The annotation must declare value() returning an event constant; if value()
					// is missing, a RuntimeException is thrown here.
					valueMethod = annotation.getClass().getMethod("value");
				} catch (SecurityException exception) {
					throw new RuntimeException(exception);
				} catch (NoSuchMethodException exception) {
					throw new RuntimeException(exception);
				}
				E key = (E) ReflectionUtil.invoke(valueMethod, annotation);
				// Only annotated methods are checked for duplicates; a prefix-named method below
				// overwrites any earlier entry for the same constant.
				if (_onEventMethods.get(key) != null) {
					throw new RuntimeException("duplicate enter/exit method: " + method + " and "
							+ _onEventMethods.get(key));
				}
				// setAccessible lets private and protected handlers be invoked later.
				method.setAccessible(true);
				_onEventMethods.put(key, method);
			} else {
				// method with the conventional on- prefix
				String methodName = method.getName();
				// The remainder after the prefix, START for onEventSTART, is passed to
				// EnumUtil.parseEnum to get the key.
				if (methodName.startsWith(onMethodPrefix)) {
					String enumName = methodName.substring(onMethodPrefix.length());
					E key = EnumUtil.parseEnum(eventClass, enumName);
					method.setAccessible(true);
					_onEventMethods.put(key, method);
				}
			}
		}
		// recursively for superclass
		Class<?> superclass = clazz.getSuperclass();
		// Walks up to but not including Object, and collects subclass methods before superclass
		// ones.
		if (superclass != null && superclass != Object.class) {
			collectEventMethods(superclass, methodAnnotation, onMethodPrefix, _onEventMethods);
		}
	}

	@SuppressWarnings("unchecked")
	private void collectStateMethods(Class<?> clazz, Class<? extends Annotation> methodAnnotation, String onMethodPrefix,
			Map<S, Method> _onEnterOrExitMethods) {
		// collect on-enter and on-exit methods
		for (Method method : clazz.getDeclaredMethods()) {
			Annotation annotation = methodAnnotation == null ? null : method.getAnnotation(methodAnnotation);
			if (annotation != null) {
				// method with the annotation
				Method valueMethod;
				try {
					// Same lookup as for events, but value() must return a state constant.
					valueMethod = annotation.getClass().getMethod("value");
				} catch (SecurityException exception) {
					throw new RuntimeException(exception);
				} catch (NoSuchMethodException exception) {
					throw new RuntimeException(exception);
				}
				S key = (S) ReflectionUtil.invoke(valueMethod, annotation);
				if (_onEnterOrExitMethods.get(key) != null) {
					throw new RuntimeException("duplicate enter/exit method: " + method + " and "
							+ _onEnterOrExitMethods.get(key));
				}
				method.setAccessible(true);
				_onEnterOrExitMethods.put(key, method);
			} else {
				// method with the conventional on- prefix
				String methodName = method.getName();
				// With prefix onEnter, the method onEnterIDLE passes IDLE to EnumUtil.parseEnum.
				if (methodName.startsWith(onMethodPrefix)) {
					String enumName = methodName.substring(onMethodPrefix.length());
					S key = EnumUtil.parseEnum(stateClass, enumName);
					method.setAccessible(true);
					_onEnterOrExitMethods.put(key, method);
				}
			}
		}
		// recursively for superclass
		Class<?> superclass = clazz.getSuperclass();
		if (superclass != null && superclass != Object.class) {
			collectStateMethods(superclass, methodAnnotation, onMethodPrefix, _onEnterOrExitMethods);
		}
	}

	private ObserverList<TransitionListener<S, E>> createListeners() {
		// there is no class literal for a parameterized type, so cast through a wildcard
		@SuppressWarnings("unchecked")
		Class<TransitionListener<S, E>> listenerClass = (Class<TransitionListener<S, E>>) (Class<?>) TransitionListener.class;
		return new ObserverList<TransitionListener<S, E>>(listenerClass);
	}

	/**
	 * A state without a handler is not an error, and nothing is invoked.
	 */
	private void invokeStateMethod(S state, Map<S, Method> stateMethods) {
		Method stateMethod = stateMethods.get(state);
		if (stateMethod != null) {
			ReflectionUtil.invoke(stateMethod, target);
		}
	}

	private void invokeEventMethod(E event) {
		Method onMethod = onEventMethods.get(event);
		if (onMethod != null) {
			ReflectionUtil.invoke(onMethod, target);
		}
	}

	public void addTransition(S from, E event, S to) {
		Transition<S, E> transition = new Transition<S, E>(event, to);
		// put transition for states
		List<Transition<S, E>> forState = transitions.get(from);
		if (forState == null) {
			forState = new ArrayList<Transition<S, E>>();
			transitions.put(from, forState);
		}
		forState.add(transition);
	}

	public void addTransitions(EnumSet<S> froms, E event, S to) {
		for (S from : froms) {
			addTransition(from, event, to);
		}
	}

	public void fire(E event) {
		// This is a HashMap lookup, so a null current state matches only transitions added from
		// null.
		List<Transition<S, E>> forState = transitions.get(currentState);
		if (forState != null) {
			// loop thru transitions declared for this state
			for (Transition<S, E> transition : forState) {
				if (transition.getEvent() == event) {
					// found the transition, execute
					S oldState = currentState;
					// The exit handler runs before the state changes, and listeners see
					// currentState already updated and run before the enter handler.
					invokeStateMethod(oldState, onExitMethods);
					invokeEventMethod(event);
					currentState = transition.getToState();
					// Listeners are called through the ObserverList proxy in priority order; if
					// one throws, currentState stays changed and the enter handler is skipped.
					listeners.getProxy().onTransition(oldState, event, currentState);
					invokeStateMethod(currentState, onEnterMethods);
					return;
				}
			}
			// no such event
			throw new RuntimeException("No transitions for event " + event + " in state " + currentState);
		} else {
			// no transitions
			throw new RuntimeException("No transitions for this state: " + currentState);
		}
	}

	public void fireIfInState(S state, E event) {
		// Only the state is checked; if the event has no transition from that state, fire still
		// throws.
		if (currentState == state) {
			fire(event);
		}
	}

	public boolean isInState(S state) {
		return currentState == state;
	}

	public void setState(S state) {
		// Sets the state directly: no exit handler, no event handler and no listener call run,
		// only the new state's enter handler.
		currentState = state;
		invokeStateMethod(state, onEnterMethods);
	}

	public Cancelable addListener(TransitionListener<S, E> listener) {
		// The returned Cancelable removes exactly this listener instance.
		return listeners.register(listener);
	}
}
