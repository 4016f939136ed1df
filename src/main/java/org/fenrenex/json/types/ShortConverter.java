/*
 * Converts Short values to and from decimal text, defaulting to zero.
 */
package org.fenrenex.json.types;

import org.fenrenex.json.Converter;

public class ShortConverter implements Converter
{
   private static final Short ZERO = new Short((short) 0);

   @Override
   public Object defaultValue()
   {
      return ZERO;
   }

   @Override
   public Object parse(String value, @SuppressWarnings("unused") Class<?> clazz)
   {
      // Decimal only; text outside -32768..32767 throws NumberFormatException.
      return new Short(value);
   }

   @Override
   public String format(Object value)
   {
      return String.valueOf(value);
   }

}
