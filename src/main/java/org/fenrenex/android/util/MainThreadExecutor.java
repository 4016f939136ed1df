package org.fenrenex.android.util;

import android.os.Handler;
import android.os.Looper;

import scheduling.MarkedScheduler;
import scheduling.PausableExecutor;
import org.fenrenex.logging.Logger;

/**
 * Runs queued commands one per post on the main looper. pause() and stop() nest through
 * pauseDepth, and nothing is posted while the depth is above zero.
 */
public class MainThreadExecutor implements PausableExecutor, Runnable {
   static {
      Logger.getLogger(MainThreadExecutor.class);
   }

   private int pauseDepth;

   private boolean scheduled;

   private volatile Object syncLock = new Object();

   private final MarkedScheduler queue;
   
   private final Handler handler;
   
   public MainThreadExecutor() {
      this.queue = new MarkedScheduler();
      this.handler = new Handler(Looper.getMainLooper());
   }
   
   /**
    * The scheduled flag keeps at most one post outstanding.
    */
   private void scheduleIfIdle() {
      if (!scheduled && pauseDepth == 0 && !queue.isEmpty()) {
         handler.post(this);
         scheduled = true;
      }
   }

   /**
    * Wakes up the threads waiting in resume(); each goes on only once its own sync task has run.
    */
   void wakeWaiters() {
      synchronized (syncLock) {
         syncLock.notifyAll();
      }
   }

   public boolean isBusy() {
      return pauseDepth > 0 || !queue.isEmpty();
   }

   @Override
   public synchronized void execute(Runnable command) {
      queue.enqueue(command, null);
      scheduleIfIdle();
   }

   /**
    * Wakes any thread blocked in resume(), then swaps in a fresh lock so later waits start clean.
    * It also drops queued commands and all pauses.
    */
   @Override
   public synchronized void flush() {
      // The old lock is held until the new one is in place, so a woken waiter sees the swap.
      synchronized (syncLock) {
         wakeWaiters();
         syncLock = new Object();
      }
      queue.clear();
      pauseDepth = 0;
   }

   @Override
   public void addBracket(String id, Runnable start, Runnable end) {
      queue.addBracket(id, start, end);
   }

   @Override
   public synchronized void stop() {
      if (handler.getLooper().getThread() != Thread.currentThread()) {
         throw new RuntimeException(
               "resume can only be called from the main event thread!");
      }

      // Underflow is clamped so the depth never goes below zero.
      if (pauseDepth <= 0) {
         System.err.println("Warning: pause stack underflow");
         pauseDepth = 1;
      }

      pauseDepth--;
      if (pauseDepth == 0)
         scheduleIfIdle();
   }

   @Override
   public synchronized void executeMarked(Runnable command, String mark) {
      queue.enqueue(command, mark);
      scheduleIfIdle();
   }

   /**
    * Blocks a background thread until every command queued before this call has run, or until
    * flush() drops them. The sync task marks its own waiter done before the notify, so a notify
    * that comes first is not missed. syncLock is taken only after enqueueing, so the executor's
    * monitor is always taken before syncLock, as in run() and flush(). On the main thread this
    * would wait on itself, hence the check.
    */
   @Override
   public void resume() {
      if (handler.getLooper().getThread() == Thread.currentThread()) {
         throw new RuntimeException(
               "runEvents cannot be called from the main event thread!");
      }
      
      final long startTime = System.currentTimeMillis();
      final Object lock = syncLock;
      final boolean[] done = new boolean[1];

      execute(new Runnable() {
         @Override
         public void run() {
            done[0] = true;
            wakeWaiters();
         }

         @Override
         public String toString() {
            return "SYNC TASK: " + startTime;
         }
      });

      synchronized (lock) {
         while (!done[0] && lock == syncLock) {
            try {
               lock.wait();
            } catch (InterruptedException e) {
               throw new RuntimeException(e);
            }
         }
      }
   }

   @Override
   public synchronized void pause() {
      if (handler.getLooper().getThread() != Thread.currentThread()) {
         throw new RuntimeException(
               "pause can only be called from the main event thread!");
      }
      pauseDepth++;
   }

   @Override
   public synchronized void run() {
      queue.runNext();
      scheduled = false;
      scheduleIfIdle();
   }
}
