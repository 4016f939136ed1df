/*
 * Prints a signal label, then every stack frame of the given thread, to standard error.
 */
package org.fenrenex.util;

public class ThreadDumper {

	public static void dump(Thread thread, String signal) {
		System.err.println(signal);
		for (StackTraceElement element : thread.getStackTrace()) {
			System.err.println("\tat " + element);
		}
	}
}
