/*
 * Declares a runtime-visible method annotation naming the PlayEvent that triggers the marked
 * method, so it can be read by reflection.
 */
package org.fenrenex.android.play;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the PlayStateMachine handler run on the given event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnEvent
{
    PlayEvent value();
}
