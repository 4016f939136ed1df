package scheduling;

import java.util.concurrent.Executor;

/**
 * An executor that allows you to set marks and brackets.
 */
public interface MarkedExecutor extends Executor {

	/**
	 * The mark selects which brackets from addBracket run around the command.
	 */
	public void executeMarked(Runnable command, String mark);

	/**
	 * Adds a bracket for the given mark. There is no removal of brackets.
	 */
	public void addBracket(String mark, Runnable startBracket, Runnable stopBracket);

}
