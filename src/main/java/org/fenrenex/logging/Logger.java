/*
 * Named loggers drop calls below their minimum level and pass the rest to one handler. A new
 * logger starts at WARN with the shared default handler, which prints lines to System.err without
 * flushing each one.
 */
package org.fenrenex.logging;

public class Logger
{
   private static LoggerFactory defaultFactory;
   private static LogHandler defaultHandler = new PrintStreamLogHandler(System.err, new DefaultLogFormatter(), false);

   private String name;
   private LogLevel level;
   private LogHandler handler;

   public Logger(String name)
   {
      setName(name);
      level = LogLevel.WARN;
      handler = defaultHandler;
   }

   public static Logger getLogger(Class<?> clazz)
   {
      // Uses the simple name, so same-named classes in different packages log under one name.
      return getLogger(clazz.getSimpleName());
   }

   public static Logger getLogger(String name)
   {
      if (defaultFactory == null)
         return new Logger(name);
      else
         return defaultFactory.getLogger(name);
   }

   public String getName()
   {
      return name;
   }

   public void info(String message)
   {
      log(LogLevel.INFO, message);
   }

   public void info(String message, Throwable t)
   {
      log(LogLevel.INFO, message, t);
   }

   public void info(String format, Object ... objs)
   {
      // Checking first skips String.format when INFO is disabled.
      if (isEnabled(LogLevel.INFO))
      {
         log(LogLevel.INFO, String.format(format, objs));
      }
   }

   public boolean isEnabled(LogLevel level)
   {
      // Passes when the call's level compares equal to or above the logger's level in LogLevel's
      // ordering.
      return level.compareTo(this.level) >= 0;
   }

   public void log(LogLevel level, String message)
   {
      log(level, message, null);
   }

   public void log(LogLevel level, String message, Throwable t)
   {
      if (isEnabled(level))
         handler.handle(this, level, message, t);
   }

   public Logger setHandler(LogHandler handler)
   {
      this.handler = handler;
      // Returning this lets setHandler be chained onto creation.
      return this;
   }

   public void setLevel(LogLevel level)
   {
      this.level = level;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public void warn(String message)
   {
      log(LogLevel.WARN, message);
   }

   public static void noOp(Logger logger)
   {
      // ignore
   }
}
