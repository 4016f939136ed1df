/*
 * Receives each log call that a Logger lets past its level.
 */
package org.fenrenex.logging;

public interface LogHandler
{
   public void handle(Logger logger, LogLevel level, String message,
         Throwable t);
}
