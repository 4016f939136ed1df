package util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A {@link Future} with a listener.
 */
public interface ListenableFuture<V> extends Future<V> {

	/**
	 * Adds a listener to this future, to be run using the given {@code executor}.
	 */
	void addListener(Runnable listener, Executor executor);
}
