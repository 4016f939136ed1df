/*
 * Converts Integer values to and from decimal text, defaulting to zero.
 */
package org.fenrenex.json.types;

import org.fenrenex.json.Converter;

public class IntegerConverter implements Converter
{
   private static final Integer ZERO = new Integer(0);

   @Override
   public Object defaultValue()
   {
      return ZERO;
   }

   @Override
   public Object parse(String value, @SuppressWarnings("unused") Class<?> clazz)
   {
      // Decimal only: "0x10" throws NumberFormatException, as does anything beyond the int range.
      return new Integer(value);
   }

   @Override
   public String format(Object value)
   {
      return String.valueOf(value);
   }

}
