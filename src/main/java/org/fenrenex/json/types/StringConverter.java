/*
 * Passes strings through unchanged, defaulting to the empty string.
 */
package org.fenrenex.json.types;

import org.fenrenex.json.Converter;

public class StringConverter implements Converter
{
   @Override
   public String format(Object string)
   {
      // A null value formats as the text "null".
      return String.valueOf(string);
   }

   @Override
   public Object defaultValue()
   {
      return "";
   }

   @Override
   public Object parse(String value, @SuppressWarnings("unused") Class<?> clazz)
   {
      return value;
   }
}
