package scheduling;

/**
 * A marked executor that can be paused and resumed.
 */
public interface PausableExecutor extends MarkedExecutor {

	/**
	 * Adds lifecycle control to a MarkedExecutor; the semantics are left to implementations.
	 */
	public void pause();

	public void resume();

	public void stop();

	public void flush();
}
