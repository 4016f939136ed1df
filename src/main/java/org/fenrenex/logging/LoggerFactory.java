/*
 * Supplies loggers by name; Logger.getLogger uses it when its default factory is set.
 */
package org.fenrenex.logging;

public interface LoggerFactory
{
   public Logger getLogger(String name);
}
