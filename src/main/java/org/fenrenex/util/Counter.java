/*
 * Holds an int count that starts at zero and that only increment raises.
 */
package org.fenrenex.util;

import java.io.Serializable;

public class Counter implements Serializable {

	private static final long serialVersionUID = 7356302100848198868L;

	public int getCount() {
		return count;
	}

	private int count;

	public void increment() {
		this.count++;
	}

}
