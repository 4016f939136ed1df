/*
 * Wraps one screenshot's raw bytes without copying them.
 */
package org.fenrenex.android.report;

public class Screenshot {

	private final byte[] data;

	public Screenshot(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
