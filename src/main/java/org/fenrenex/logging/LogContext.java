/*
 * Holds a per-thread stack of named contexts; current returns the calling thread's top entry, or
 * null when it has no stack.
 */
package org.fenrenex.logging;

import java.util.Stack;

public class LogContext
{
   @SuppressWarnings("unused")
   private static ThreadLocal<Stack<LogContext>> stacks = new ThreadLocal<>();
   
   public static LogContext current()
   {
      Stack<LogContext> stack = stacks.get();
      // An existing but empty stack makes peek throw EmptyStackException.
      return stack == null ? null : stack.peek();
   }
   
   public String name;
   
   public String getName()
   {
      return name;
   }
}
