/*
 * Writes each formatted log line to a PrintStream, optionally flushing after every line.
 */
package org.fenrenex.logging;

import java.io.PrintStream;

public class PrintStreamLogHandler implements LogHandler
{
   private final PrintStream stream;
   private final LogFormatter formatter;
   private final boolean autoFlush;

   
   public PrintStreamLogHandler(PrintStream stream, LogFormatter formatter,
         boolean autoFlush)
   {
      super();
      this.stream = stream;
      this.formatter = formatter;
      this.autoFlush = autoFlush;
   }


   @Override
   public void handle(Logger logger, LogLevel level, String message,
         Throwable t)
   {
      stream.println(formatter.format(logger, level, message, t));
      // Without autoFlush, lines may wait in the stream's buffer until it is flushed elsewhere.
      if (autoFlush)
         stream.flush();
   }

}
