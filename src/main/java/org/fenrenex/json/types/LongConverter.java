/*
 * Converts Long values to and from unsigned hexadecimal text, defaulting to zero.
 */
package org.fenrenex.json.types;

import org.fenrenex.json.Converter;

public class LongConverter implements Converter
{
   private static final Long ZERO = new Long(0L);

   /** Parses up to 16 hex digits as a low and a high 32-bit half. */
   public static long parseHexLong(String hex)
   {
      // The padding makes even one-digit input long enough for both 8-digit substrings; "1ff"
      // splits into high "00000000" and low "000001ff".
      String padded = "000000000000000" + hex;
      int length = padded.length();
      int lowStart = length - 8;
      String lowStr = padded.substring(lowStart);
      String highStr = padded.substring(lowStart - 8, lowStart);
      // Long.parseLong rejects 16 digits with the top bit set, so halves are parsed apart:
      // "ffffffffffffffff" gives 0xffffffff plus 0xffffffff00000000, which wraps to -1.
      return Long.parseLong(lowStr, 16) + (Long.parseLong(highStr, 16) << 32);
   }

   @Override
   public Object defaultValue()
   {
      return ZERO;
   }

   @Override
   public Object parse(String value, @SuppressWarnings("unused") Class<?> clazz)
   {
      return Long.valueOf(parseHexLong(value));
   }

   @Override
   public String format(Object value)
   {
      return Long.toHexString((Long) value);
   }

}
