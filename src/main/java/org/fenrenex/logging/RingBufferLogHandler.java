/*
 * Keeps only the latest formatted lines in a fixed array, readable oldest first by index, as text,
 * or gzip-compressed.
 */
package org.fenrenex.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.GZIPOutputStream;

/** Textual log handler that keeps the most recent formatted lines in a ring buffer. */
public class RingBufferLogHandler implements LogHandler
{
   private final String[] lines;
   private final LogFormatter formatter;

   private int head;
   private int tail;

   public RingBufferLogHandler(int bufferSize, LogFormatter formatter)
   {
      // One spare slot stays empty so head == tail means empty; bufferSize lines fit, and
      // bufferSize 0 keeps none.
      lines = new String[bufferSize + 1];
      this.formatter = formatter;

      head = 0;
      tail = 0;
   }

   @Override
   public void handle(Logger logger, LogLevel level, String message, Throwable t)
   {
      lines[head] = formatter.format(logger, level, message, t);
      head = (head + 1) % lines.length;
      // A full buffer advances tail, dropping the oldest line; with bufferSize 2, after three
      // lines head is 0, tail is 1, and size is (0 - 1 + 3) % 3 = 2.
      if (head == tail)
      {
         tail = (tail + 1) % lines.length;
      }
   }

   public String getLine(int lineToGet)
   {
      // Index 0 is the oldest line; callers keep lineToGet below size().
      return lines[(tail + lineToGet) % lines.length];
   }

   public int size()
   {
      return (head - tail + lines.length) % lines.length;
   }

   public byte[] toGzipBytes()
   {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      GZIPOutputStream gzipOutputStream;
      try
      {
         gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
      } catch (IOException e)
      {
         throw new RuntimeException(e);
      }
      PrintStream printStream = new PrintStream(gzipOutputStream);
      for (int lineNo = 0, size = size(); lineNo < size; lineNo++)
         printStream.println(getLine(lineNo));
      // Closing also closes the gzip stream, which writes the trailer toByteArray needs.
      printStream.close();
      return byteArrayOutputStream.toByteArray();
   }

   @Override
   public String toString()
   {
      StringBuilder stringBuilder = new StringBuilder();
      for (int lineNo = 0, size = size(); lineNo < size; lineNo++)
      {
         stringBuilder.append(getLine(lineNo));
         stringBuilder.append('\n');
      }
      return stringBuilder.toString();
   }
}
