/*
 * A generic predicate tested against a context value of type T.
 */
package org.fenrenex.util.condition;

public interface Condition<T> {
    boolean matches(T context);
}
