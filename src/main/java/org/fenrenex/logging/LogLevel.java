/*
 * Declaration order gives severity, so ordinal comparisons rank levels.
 */
package org.fenrenex.logging;

/**
 * Log levels in ascending severity.
 */
public enum LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR, FATAL
}
