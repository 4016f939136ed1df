/*
 * Converts Date values to and from text in the US medium date-and-time style, with null as the
 * default and parse failures rethrown as JSONException.
 */
package org.fenrenex.json.types;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.fenrenex.json.Converter;
import org.fenrenex.json.jsonorg.JSONException;

public class DateConverter implements Converter
{
   /**
    * DateFormat is not thread-safe and this one instance is shared, so parse and format are
    * synchronized; times use the JVM's default time zone.
    */
   private final DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
         Locale.US);

   @Override
   public Object defaultValue()
   {
      return null;
   }

   @Override
   public synchronized Object parse(String value, @SuppressWarnings("unused") Class<?> clazz)
         throws JSONException
   {
      try
      {
         return dateFormat.parse(value);
      } catch (final ParseException e)
      {
         throw new JSONException(e);
      }
   }

   @Override
   public synchronized String format(Object value)
   {
      return dateFormat.format((Date) value);
   }

}
