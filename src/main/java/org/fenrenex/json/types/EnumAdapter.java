package org.fenrenex.json.types;

import java.lang.reflect.Type;

import org.fenrenex.json.FieldSerializer;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonObject;

/** Writes an enum by name; when the declared type is Enum itself, the concrete class is stored under "@c-" + name. */
public class EnumAdapter implements FieldSerializer
{
   private final JsonSerializer registry;

   public EnumAdapter(JsonSerializer registry)
   {
      this.registry = registry;
   }

   @Override
   public void write(JsonObject parent, String name, Class<?> declaredClass,
         @SuppressWarnings("unused") Type genericType, Object value) throws JSONException
   {
      // Only a field typed as Enum leaves the concrete class unknown on read, so its type name is
      // written beside the value. Read resolves it with the same serializer. A null value throws
      // NullPointerException.
      if (declaredClass == Enum.class)
         parent.put("@c-" + name, registry.typeName(((Enum<?>) value).getDeclaringClass()));
      parent.put(name, ((Enum<?>) value).name());
   }

   @SuppressWarnings("unchecked")
   @Override
   public Object read(JsonObject parent, String name, Class<?> declaredClass,
         @SuppressWarnings("unused") Type genericType) throws JSONException
   {
      Object value = parent.get(name);
      if (value == JsonObject.NULL)
         return null;
      if (parent.has("@c-" + name))
      {
         String className = parent.getString("@c-" + name);
         try
         {
            // With no stored class name, the declared class is used.
            if (className != null)
               declaredClass = registry.classForName(className);
         } catch (final ClassNotFoundException e)
         {
            throw new JSONException(e);
         }
      }
      // The value must be a String naming a constant of the resolved class. Otherwise this throws
      // ClassCastException or IllegalArgumentException.
      return Enum.valueOf((Class) declaredClass, (String) value);
   }

}
