/*
 * Prints a throwable's class, message and frames, then its cause chain, with each cause headed
 * "Caused by: ". Suppressed exceptions are not printed, and a frame without file information
 * prints "null".
 */
package org.fenrenex.util;

import java.io.PrintStream;

public class StackTracePrinter {

	/**
	 * Prints a stack trace for an exception to standard error.
	 *
	 * @param e
	 *            exception
	 */
	public static void printStackTrace(Throwable e) {
		printTrace(e, System.err);
	}

	public static void printTrace(Throwable e, PrintStream ps) {
		ps.println(e.getClass() + ": " + e.getMessage());
		for (StackTraceElement elem : e.getStackTrace()) {
			ps.print("        at ");
			ps.print(elem.getClassName());
			ps.print(".");
			ps.print(elem.getMethodName());
			ps.print("(");
			ps.print(elem.getFileName());
			ps.print(":");
			ps.print(elem.getLineNumber());
			ps.print(")");
			ps.println();
		}
		// Recursion follows getCause until it returns null.
		Throwable cause = e.getCause();
		if (cause != null) {
			ps.print("Caused by: ");
			printTrace(cause, ps);
		}
	}

}
