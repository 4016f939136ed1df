/*
 * Converts Double values to and from decimal text, defaulting to zero.
 */
package org.fenrenex.json.types;

import org.fenrenex.json.Converter;

public class DoubleConverter implements Converter
{
   private static final Double ZERO = new Double(0.0);

   @Override
   public Object defaultValue()
   {
      return ZERO;
   }

   @Override
   public Object parse(String value, @SuppressWarnings("unused") Class<?> clazz)
   {
      // Accepts "NaN", "Infinity" and exponents such as "1.5E3", the same forms format produces.
      return new Double(value);
   }

   @Override
   public String format(Object value)
   {
      return String.valueOf(value);
   }

}
