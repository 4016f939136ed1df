/*
 * Converts Card values by delegating to Card.parse and Card.toString, with null as the default.
 */
package org.fenrenex.json.types;

import org.fenrenex.card.Card;
import org.fenrenex.json.Converter;

public class CardConverter implements Converter
{

   @Override
   public Object defaultValue()
   {
      return null;
   }

   @Override
   public Object parse(String value, @SuppressWarnings("unused") Class<?> clazz)
   {
      return Card.parse(value);
   }

   @Override
   public String format(Object value)
   {
      // A null value throws NullPointerException at toString.
      return ((Card) value).toString();
   }

}
