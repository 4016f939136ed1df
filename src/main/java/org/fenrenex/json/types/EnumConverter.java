/*
 * Converts enum constants to and from their declared names, with null as the default.
 */
package org.fenrenex.json.types;

import org.fenrenex.json.Converter;

public class EnumConverter implements Converter
{

   @Override
   public Object defaultValue()
   {
      return null;
   }

   @SuppressWarnings("unchecked")
   @Override
   public Object parse(String value, Class clazz)
   {
      // clazz must be the enum class; a name matching no constant exactly throws
      // IllegalArgumentException.
      return Enum.valueOf(clazz, value);
   }

   @Override
   public String format(Object value)
   {
      return ((Enum<?>) value).name();
   }

}
