/*
 * Keeps the observers of one interface type in ascending priority order and exposes a single proxy
 * of that interface that forwards each call to every registered observer. A priority comes from
 * Prioritized, else from a Priority annotation, else it is 0. Ties keep insertion order. Calls
 * through the proxy iterate over a snapshot array, so observers added or removed during a
 * broadcast take effect on the next call. register pairs add with a Cancelable that removes that
 * same instance.
 */
package observers;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ObserverList<L> {

	private class ProxyHandler implements InvocationHandler {

		@Override
		public Object invoke(Object object, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
			// Object methods such as hashCode and toString are answered by the handler itself, not
			// the observers, and equals by the proxy's identity. Results of observer calls are
			// discarded and null is returned.
			if (method.getDeclaringClass() == getType()) {
				// ok, it's our interface, so propagate through all observers
				L[] observers = toArray();
				for (L observer : observers) {
					// Arguments pass through unchanged; an observer's exception arrives wrapped in
					// InvocationTargetException and stops delivery to the observers after it.
					method.invoke(observer, args);
				}
			} else {
				return method.getName().equals("equals") ? object == args[0] : method.invoke(this, args);
			}
			return null;
		}

	}

	private final List<L> observers;

	private final Class<L> type;

	private L proxy;

	private Comparator<L> comparator;

	public ObserverList(Class<L> type) {
		this.type = type;
		this.comparator = new Comparator<L>() {

			private int priorityOf(L t) {
				if (t instanceof Prioritized) {
					Prioritized p = (Prioritized) t;
					return p.getPriority();
				}
				Priority priority = t.getClass().getAnnotation(Priority.class);
				if (priority != null) {
					return priority.value();
				} else {
					return 0;
				}
			}

			@Override
			public int compare(L t1, L t2) {
				// A lower value sorts first, so priority 1 comes before priority 5.
				return Integer.signum(priorityOf(t1) - priorityOf(t2));
			}
		};
		observers = new ArrayList<L>();
	}

	@SuppressWarnings("unchecked")
	private L createProxy() {
		try {
			ProxyHandler handler = new ProxyHandler();
			return (L) Proxy.newProxyInstance(ObserverList.class.getClassLoader(), new Class[] {type}, handler);
		} catch (IllegalArgumentException ex) {
			throw new RuntimeException(ex);
		}
	}

	public synchronized void add(L listener) {
		// Scans from the end for the last observer whose priority is not greater. With priorities
		// [0,2,2], a new 2 goes to index 3, a new 1 to index 1, and a new -1 falls through to the
		// front.
		for (int i = observers.size() - 1; i >= 0; i--) {
			if (comparator.compare(observers.get(i), listener) <= 0) {
				observers.add(i + 1, listener);
				return;
			}
		}
		observers.add(0, listener);
	}

	public L getProxy() {
		// Created on first use and then shared by all callers.
		if (proxy == null) {
			synchronized (this) {
				if (proxy == null) {
					proxy = createProxy();
				}
			}
		}
		return proxy;
	}

	Class<L> getType() {
		return type;
	}

	@SuppressWarnings("unchecked")
	protected synchronized L[] toArray() {
		L[] as = (L[]) Array.newInstance(type, observers.size());
		return observers.toArray(as);
	}

	public void remove(L listener) {
		synchronized (this) {
			for (Iterator<L> iter = observers.iterator(); iter.hasNext();) {
				L l = iter.next();
				// Matches by identity, so only the first occurrence of that exact instance is
				// removed; equal but distinct objects stay.
				if (l == listener) {
					iter.remove();
					return;
				}
			}
		}
	}

	public Cancelable register(final L listener) {
		add(listener);
		return new Cancelable() {

			@Override
			public void cancel() {
				remove(listener);
			}
		};
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		boolean first = true;
		for (L o : observers) {
			if (first) {
				first = false;
			} else {
				b.append(',');
			}
			Class<?> c = o.getClass();
			b.append(c);
		}
		return b.toString();
	}
}
