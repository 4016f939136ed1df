/*
 * Converts Float values to and from decimal text, defaulting to zero.
 */
package org.fenrenex.json.types;

import org.fenrenex.json.Converter;

public class FloatConverter implements Converter
{
   private static final Float ZERO = new Float(0.0f);

   @Override
   public Object defaultValue()
   {
      return ZERO;
   }

   @Override
   public Object parse(String value, @SuppressWarnings("unused") Class<?> clazz)
   {
      // Accepts "NaN", "Infinity" and exponents such as "2.5E-3", the same forms format produces.
      return new Float(value);
   }

   @Override
   public String format(Object value)
   {
      return String.valueOf(value);
   }

}
