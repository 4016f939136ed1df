/*
 * Writes an EnumSet as a long bit mask of ordinals beside the enum class name, and read rebuilds
 * the set from both entries. Both sides name the class the same way, through getName on write and
 * Class.forName on read.
 */
package org.fenrenex.json.types;

import java.lang.reflect.Type;
import java.util.EnumSet;

import org.fenrenex.json.FieldSerializer;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonObject;

/** Stores an EnumSet as a bit mask of ordinals, with the enum class name under "@ec-" + name. */
public class EnumSetAdapter implements FieldSerializer
{

   @Override
   public void write(JsonObject parent, String name, @SuppressWarnings("unused") Class<?> declaredClass,
         @SuppressWarnings("unused") Type genericType, Object value) throws JSONException
   {
      EnumSet<?> enumSet = (EnumSet<?>) value;
      // An empty set has no element to ask for its class, so its complement, which holds every
      // constant, supplies one; an enum with no constants then throws NoSuchElementException.
      Class<? extends Enum> enumClass = enumSet.isEmpty() ? EnumSet.complementOf(enumSet).iterator().next().getDeclaringClass()
            : enumSet.iterator().next().getDeclaringClass();
      parent.put("@ec-" + name, enumClass.getName());
      long stateToBeEncoded = 0;
      for (Enum e : enumSet)
      {
         if (e.ordinal() < 64)
         {
            // Bit i stands for ordinal i; for constants A, B, C the set {A, C} encodes as 1 | 4 =
            // 5.
            stateToBeEncoded |= 1L << e.ordinal();
         } else
         {
            throw new RuntimeException("cannot serialize enum with ordinal >= 64: " + e);
         }
      }
      parent.put(name, stateToBeEncoded);
   }

   @SuppressWarnings("unchecked")
   @Override
   public Object read(JsonObject parent, String name, @SuppressWarnings("unused") Class<?> declaredClass,
         @SuppressWarnings("unused") Type genericType) throws JSONException
   {
      if (parent.isNull(name))
         return null;
      long encodedState = parent.getLong(name);
      try
      {
         Class enumClass = Class.forName(parent.getString("@ec-" + name));
         EnumSet enumSet = EnumSet.noneOf(enumClass);
         Enum[] enumConstants = (Enum[]) enumClass.getEnumConstants();
         int ordinal = 0;
         while (encodedState != 0)
         {
            if ((encodedState & 1) == 1)
               enumSet.add(enumConstants[ordinal]);
            ordinal++;
            // The unsigned shift lets a mask with bit 63 set still reach zero; for 5 the loop adds
            // A, skips B, then adds C.
            encodedState >>>= 1;
         }
         return enumSet;
      } catch (final ClassNotFoundException e)
      {
         throw new JSONException(e);
      }
   }

}
