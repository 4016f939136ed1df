/*
 * Represents a version as major, minor, patch and update numbers plus an optional label, built
 * from fields, from a packed long or from text such as "1.2.3_04-beta". Absent parts are stored as
 * -1, which compareTo orders before 0, so "1.2" sorts below "1.2.0". Both comparisons ignore the
 * label, and toString rebuilds the text form.
 */
package org.fenrenex.util;

import java.io.Serializable;
import java.text.ParseException;

public class SoftwareVersion implements Comparable<SoftwareVersion>, Serializable {

	private static final long serialVersionUID = -141841319967098492L;

	private int major;

	private int minor;

	private int patch;

	private int update;

	private String label;

	public SoftwareVersion(int major, int minor, int patch, String label) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.update = -1;
		this.label = label;
	}

	public SoftwareVersion(long version) {
		// Each part takes 16 bits with major highest: 0x0001000200030004 becomes 1.2.3_04 with no
		// label.
		this.major = (int) ((version >> 48) & 0xFFFF);
		this.minor = (int) ((version >> 32) & 0xFFFF);
		this.patch = (int) ((version >> 16) & 0xFFFF);
		this.update = (int) ((version >> 0) & 0xFFFF);
	}

	public SoftwareVersion(String string) throws ParseException {
		try {
			// The label is cut off at the first '-', then the update at the first '_', leaving
			// dotted numbers; "1.2.3_4-beta" gives label beta, update 4, and parts 1, 2 and 3.
			int pos = string.indexOf('-') + 1;
			if (pos > 0) {
				this.label = string.substring(pos);
				string = string.substring(0, pos - 1);
			} else {
				label = null;
			}
			pos = string.indexOf('_') + 1;
			if (pos > 0) {
				this.update = Integer.parseInt(string.substring(pos));
				string = string.substring(0, pos - 1);
			} else {
				this.update = -1;
			}
			pos = string.indexOf(".") + 1;
			if (pos > 0) {
				major = Integer.parseInt(string.substring(0, pos - 1));
				int pos2 = string.indexOf(".", pos) + 1;
				if (pos2 > 0) {
					minor = Integer.parseInt(string.substring(pos, pos2 - 1));
					patch = Integer.parseInt(string.substring(pos2));
				} else {
					minor = Integer.parseInt(string.substring(pos));
					patch = -1;
				}
			} else {
				major = Integer.parseInt(string);
				minor = -1;
				patch = -1;
			}
		} catch (NumberFormatException exception) {
			// The message shows the text left after the label and update were cut off, and the
			// offset is always 0.
			throw new ParseException("illegal version string: " + string, 0);
		}
	}

	public SoftwareVersion() {
		this(0L);
	}

	@Override
	public int compareTo(SoftwareVersion o) {
		if (o.major > major) {
			return -1;
		} else if (o.major < major) {
			return 1;
		} else if (o.minor > minor) {
			return -1;
		} else if (o.minor < minor) {
			return 1;
		} else if (o.patch > patch) {
			return -1;
		} else if (o.patch < patch) {
			return 1;
		} else if (o.update > update) {
			return -1;
		} else if (o.update < update) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Orders like compareTo but ignores patch and update.
	 */
	public int compareMajorMinor(SoftwareVersion o) {
		if (o.major > major) {
			return -1;
		} else if (o.major < major) {
			return 1;
		} else if (o.minor > minor) {
			return -1;
		} else if (o.minor < minor) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(major);
		if (minor >= 0) {
			b.append('.');
			b.append(minor);
			if (patch >= 0) {
				b.append('.');
				b.append(patch);
			}
		}
		if (update >= 0) {
			b.append('_');
			// Updates below 10 get a leading zero, so update 4 prints as "_04".
			if (update < 10) {
				b.append('0');
			}
			b.append(update);
		}
		if (label != null) {
			b.append('-');
			b.append(label);
		}
		return b.toString();
	}

}
