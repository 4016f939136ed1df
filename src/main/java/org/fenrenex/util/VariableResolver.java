/*
 * Implementations look a name up; callers must treat null as undefined.
 */
package org.fenrenex.util;

/**
 * Resolves a variable name to its value; null means undefined.
 */
public interface VariableResolver {
    String resolve(String name);
}
