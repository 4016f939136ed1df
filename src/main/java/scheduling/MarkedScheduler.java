package scheduling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * A scheduler that manages queue for tasks with marks. This manages the queue, runs the next task on request, and runs
 * possible bracket routines associated with the marks. Does not synchronize at all, the caller is responsible for
 * locking.
 */
public class MarkedScheduler {

	public class MarkedRunnable {

		private final String mark;

		private final Runnable runnable;

		public MarkedRunnable(Runnable runnable, String mark) {
			super();
			this.runnable = runnable;
			this.mark = mark;
		}

		public String getMark() {
			return mark;
		}

		public void run() {
			runnable.run();
		}

		@Override
		public String toString() {
			return "MarkedRunnable[runnable=" + runnable + ", mark=" + mark + "]";
		}

	}

	/**
	 * Either routine may be null and is then skipped.
	 */
	public class Bracket {

		private final Runnable after;

		private final Runnable before;

		public Bracket(Runnable before, Runnable after) {
			this.after = after;
			this.before = before;
		}

		public void runAfter() {
			if (after != null) {
				after.run();
			}
		}

		public void runBefore() {
			if (before != null) {
				before.run();
			}
		}

	}

	private final Queue<MarkedRunnable> queue;

	/**
	 * Map from marks to brackets.
	 */
	private final Map<String, List<Bracket>> bracketsByMark;

	public MarkedScheduler() {
		queue = new LinkedList<MarkedRunnable>();
		bracketsByMark = new HashMap<String, List<Bracket>>();
	}

	/**
	 * Drops queued tasks only; brackets stay registered.
	 */
	public void clear() {
		queue.clear();
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public void enqueue(Runnable runnable, String mark) {
		queue.offer(new MarkedRunnable(runnable, mark));
	}

	/**
	 * Runs at most one task per call, in FIFO order, and does nothing on an empty queue. Before
	 * and after routines both run in the order the brackets were added. If the task throws, no
	 * after routine runs.
	 */
	public void runNext() {
		if (queue.isEmpty()) {
			return;
		}
		MarkedRunnable markedRunnable = queue.remove();
		String mark = markedRunnable.getMark();
		if (mark != null) {
			List<Bracket> brackets = bracketsByMark.get(mark);
			if (brackets == null) {
				// no brackets
				markedRunnable.run();
			} else {
				for (Bracket bracket : brackets) {
					bracket.runBefore();
				}
				markedRunnable.run();
				for (Bracket bracket : brackets) {
					bracket.runAfter();
				}
			}
		} else {
			// no mark, so no brackets
			markedRunnable.run();
		}
	}

	/**
	 * Brackets for a mark accumulate. Brackets under a null mark never run, because runNext skips
	 * bracketing for unmarked tasks.
	 */
	public void addBracket(String mark, Runnable startBracket, Runnable stopBracket) {
		List<Bracket> brackets = bracketsByMark.get(mark);
		if (brackets == null) {
			brackets = new ArrayList<MarkedScheduler.Bracket>();
			bracketsByMark.put(mark, brackets);
		}
		brackets.add(new Bracket(startBracket, stopBracket));
	}

	@Override
	public String toString() {
		return "MarkedScheduler[" + queue + "]";
	}
}
