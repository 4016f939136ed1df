/*
 * Forwards each log call to every added handler in the order they were added.
 */
package org.fenrenex.logging;

import java.util.ArrayList;
import java.util.List;

public class CompositeLogHandler implements LogHandler
{
   private final List<LogHandler> handlers = new ArrayList<>();

   @Override
   public void handle(Logger logger, LogLevel level, String message,
         Throwable t)
   {
      for (LogHandler handler : handlers)
      {
         // An exception from one handler propagates and skips the handlers after it.
         handler.handle(logger, level, message, t);
      }
   }
   
   public void addHandler(LogHandler handler)
   {
      handlers.add(handler);
   }

}
