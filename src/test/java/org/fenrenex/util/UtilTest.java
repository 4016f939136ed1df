/*
 * Checks that a nested variable reference is expanded from the inside out, and that a thread dump
 * written to System.err shows the current stack.
 */
package org.fenrenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UtilTest {

    @Test
    public void aNestedVariableNameIsExpandedFirst() {
        VariableResolver names = name -> name.equals("suit") ? "hearts" : name.equals("trump.hearts") ? "Hearts" : null;
        // $[suit] becomes "hearts" first, which turns the outer reference into $[trump.hearts] and
        // then into "Hearts".
        assertEquals("Trump: Hearts!", VariableExpander.expandVariables("Trump: $[trump.$[suit]]!", names, "$[", "]"));
    }

    @Test
    public void aThreadDumpShowsTheStack() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.err is captured and restored in the finally block. The dump must contain this
        // test method's name from the stack.
        System.setErr(new PrintStream(out));
        try {
            ThreadDumper.dump(Thread.currentThread(), "dump");
        } finally {
            System.setErr(err);
        }
        assertTrue(out.toString(), out.toString().contains("aThreadDumpShowsTheStack"));
    }
}
