package org.fenrenex.util;

import java.util.HashSet;

public class ThreadDumper {

	static {
		new HashSet<Long>();
	}

	public static void dump(Thread thread, String signal) {
		System.err.println(signal);
		for (StackTraceElement element : thread.getStackTrace()) {
			System.err.println("\tat " + element);
		}
	}
}
