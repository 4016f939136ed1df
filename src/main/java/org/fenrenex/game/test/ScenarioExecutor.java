/*
 * Runs tasks one at a time on a daemon worker thread that the constructor starts. Enqueuing
 * happens under the queue's monitor and wakes the worker. pause and stop change a pause count
 * under this object's monitor, and the worker checks that count before each task.
 */
package org.fenrenex.game.test;

import org.fenrenex.util.StackTracePrinter;

import scheduling.MarkedScheduler;
import scheduling.PausableExecutor;

public class ScenarioExecutor implements PausableExecutor, Runnable
{
	private final MarkedScheduler queue = new MarkedScheduler();

	private boolean running = true;

	private final Thread thread;

	/**
	 * Each pause adds one and each stop removes one. The worker holds only while the count is
	 * above zero, so two pauses need two stops.
	 */
	private int pendingPauses;

	/**
	 * True only while the worker waits on a pause, so stop sends a notify only when the worker is
	 * there to receive it.
	 */
	private boolean waiting;

	public ScenarioExecutor()
	{
		this.thread = new Thread(this, "ScenarioExecutor");
		thread.setDaemon(true);
		thread.start();
	}

	public boolean hasPendingPauses()
	{
		return pendingPauses > 0;
	}

	@Override
	public void execute(Runnable runnable)
	{
		executeMarked(runnable, null);
	}

	@Override
	public void flush()
	{
		// The worker takes tasks under the queue's lock, so the queue is cleared under it too.
		synchronized (queue)
		{
			queue.clear();
		}
	}

	@Override
	public void addBracket(String bracket, Runnable startTask, Runnable endTask)
	{
		queue.addBracket(bracket, startTask, endTask);
	}

	@Override
	public synchronized void stop()
	{
		--pendingPauses;
		if (pendingPauses == 0 && waiting)
		{
			notify();
		}
	}

	@Override
	public void executeMarked(Runnable runnable, String mark)
	{
		synchronized (queue)
		{
			queue.enqueue(runnable, mark);
			queue.notify();
		}
	}

	// Blocks the caller until every task queued before this call has run.
	@Override
	public void resume()
	{
		if (thread == Thread.currentThread())
		{
			throw new RuntimeException(
					"runEvents cannot be called from the event thread!");
		}

		final Object lock = new Object();

		final long started = System.currentTimeMillis();

		// Holding the lock while enqueuing stops the marker from notifying before this thread
		// waits, because the marker needs the same lock.
		synchronized (lock)
		{
			execute(new Runnable()
			{

				@Override
				public void run()
				{
					synchronized (lock)
					{
						lock.notify();
					}
				}

				@Override
				public String toString()
				{
					return "SYNC TASK " + started;
				}

			});
			try
			{
				lock.wait();
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public synchronized void pause()
	{
		pendingPauses++;
	}

	@Override
	public void run()
	{
		while (running)
		{
			synchronized (this)
			{
				if (hasPendingPauses())
				{
					waiting = true;

					try
					{
						this.wait();

						waiting = false;
					}
					catch (final InterruptedException e)
					{
						throw new RuntimeException(e);
					}
				}
			}

			// The queue lock stays held while a task runs, so callers enqueuing from other threads
			// block until that task ends.
			synchronized (queue)
			{
				if (queue.isEmpty())
				{
					try
					{
						queue.wait();
					}
					catch (final InterruptedException e)
					{
						throw new RuntimeException(e);
					}
				}

				try
				{
					queue.runNext();
				}
				catch (Exception e)
				{
					StackTracePrinter.printStackTrace(e);
					// This exception leaves run and ends the worker thread.
					throw new RuntimeException(e);
				}
			}
		}
	}

}
