/*
 * Converts Byte values to and from decimal text, defaulting to a zero Byte.
 */
package org.fenrenex.json.types;

import org.fenrenex.json.Converter;

public class ByteConverter implements Converter
{
   private static final Byte ZERO = new Byte((byte) 0);

   @Override
   public Object defaultValue()
   {
      return ZERO;
   }

   @Override
   public Object parse(String value, @SuppressWarnings("unused") Class<?> clazz)
   {
      // Decimal only; text outside -128..127, such as "200", throws NumberFormatException.
      return new Byte(value);
   }

   @Override
   public String format(Object value)
   {
      return String.valueOf(value);
   }

}
