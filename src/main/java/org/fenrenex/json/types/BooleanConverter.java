/*
 * Converts booleans to and from the text "true" and "false", defaulting to false.
 */
package org.fenrenex.json.types;

import org.fenrenex.json.Converter;

public class BooleanConverter implements Converter
{

   @Override
   public Object defaultValue()
   {
      return Boolean.FALSE;
   }

   @Override
   public Object parse(String value, @SuppressWarnings("unused") Class<?> clazz)
   {
      // Only exact lowercase "true" gives true; "TRUE" or any other text gives false, and null
      // throws.
      return new Boolean(value.equals("true"));
   }

   @Override
   public String format(Object b)
   {
      if ((Boolean) b)
         return "true";
      else
         return "false";
   }

}
