/*
 * Reads a class's VersionId value, giving 0 when it is absent; VersionId is not @Inherited, so
 * subclasses don't get a parent's id.
 */
package org.fenrenex.util;

public class VersionIdReader {

	/**
	 * Gets the version Id of a class
	 * 
	 * @param cls
	 *            class to check
	 * @return version Id
	 */
	public static long getVersionId(Class<?> cls) {
		VersionId id = cls.getAnnotation(VersionId.class);
		if (id == null) {
			return 0;
		} else {
			return id.value();
		}
	}

}
