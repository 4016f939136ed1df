/*
 * Turns one log call into the text a handler writes.
 */
package org.fenrenex.logging;

public interface LogFormatter
{
   public String format(Logger logger, LogLevel level, String message,
         Throwable t);
}
