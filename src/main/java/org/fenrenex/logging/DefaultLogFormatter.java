/*
 * Formats a log call as one line: current time in milliseconds, level, the thread's context name
 * when present, logger name in brackets, message, then any stack trace.
 */
package org.fenrenex.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DefaultLogFormatter implements LogFormatter
{

   @Override
   public String format(Logger logger, LogLevel level, String message, Throwable t)
   {
      LogContext context = LogContext.current();
      String contextName = context == null ? "" : context.getName();
      String throwableStr = "";
      if (t != null)
      {
         StringWriter stringWriter = new StringWriter();
         PrintWriter printWriter = new PrintWriter(stringWriter);
         t.printStackTrace(printWriter);
         // Closing flushes the PrintWriter so the StringWriter holds the whole trace.
         printWriter.close();
         throwableStr = " " + stringWriter.toString();
      }
      // Fields are left-justified to six characters, so level WARN prints as "WARN  "; an absent
      // or empty context name drops that column.
      if (contextName != null && contextName.length() != 0)
         return String.format("%d %-6s %-6s [%s] %s%s", System.currentTimeMillis(), level, contextName, logger.getName(),
               message, throwableStr);
      else
         return String.format("%d %-6s [%s] %s%s", System.currentTimeMillis(), level, logger.getName(), message,
               throwableStr);
   }

}
