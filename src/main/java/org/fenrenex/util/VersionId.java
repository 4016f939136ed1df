/*
 * Runtime-retained type annotation holding a long version id, which VersionIdReader reads back by
 * reflection.
 */
package org.fenrenex.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Can be given to classes to indicate the version of it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VersionId {

	long value();

}
