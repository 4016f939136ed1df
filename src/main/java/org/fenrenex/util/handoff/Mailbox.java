package org.fenrenex.util.handoff;

import org.fenrenex.util.filter.Filter;

/**
 * Implements a mailbox holding a single value, where a new value overwrites a
 * previous one that has not been taken yet. We implement it using direct
 * synchronization.
 */
public class Mailbox<T>
{
	private T value;

	private final Object lock = new Object();

	public void setValue(T value)
	{
		synchronized (lock)
		{
			this.value = value;
			// All waiters are woken because each checks its own filter; a single notified waiter
			// might reject the value.
			lock.notifyAll();
		}
	}

	public T takeMatching(Filter<T> filter)
	{
		synchronized (lock)
		{
			// Wait until value is acceptable
			while (value == null || !filter.accept(value))
			{
				try
				{
					lock.wait();
				}
				catch (InterruptedException e)
				{
					// reconsider
				}
			}
			T result = value;
			// Clearing ensures each value is taken at most once.
			value = null;
			return result;
		}
	}
}
