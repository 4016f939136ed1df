/*
 * Declares dispose, which signals that an object is probably no longer needed.
 */
package org.fenrenex.util;

public interface Disposable {

	/**
	 * Indicates to the object that is (probably) not going to be needed
	 * anymore.
	 */
	public void dispose();

}
