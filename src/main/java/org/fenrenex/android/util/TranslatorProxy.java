/*
 * Implements translator interfaces with a dynamic proxy that turns each method call into an
 * Android string resource lookup. invoke sends methods returning String to translateWithArgs,
 * which builds a key from the prefix, the method name and the leading arguments. Methods returning
 * another translator interface go to createNested, which makes a new proxy whose prefix is that
 * key. format expands #{n} in the key, fetches the string, expands $[...] references through
 * resolve and fills the remaining arguments with MessageFormat. Call specs are cached per Method
 * object, so parameter annotations are read once.
 */
package org.fenrenex.android.util;

import android.content.Context;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import i18n.translate.IndexParam;
import common.lib.translate.Translator;
import org.fenrenex.util.VariableExpander;
import org.fenrenex.util.VariableResolver;

@SuppressWarnings("rawtypes")
public class TranslatorProxy implements InvocationHandler, VariableResolver {

   private static final Object[] NO_ARGS = new Object[0];

   private final Context context;

   private final ResourceHelper resourceHelper;

   private final String keyPrefix;

   /**
    * Expands $[...] references inside translated text by calling resolve on this proxy.
    */
   private final VariableExpander variableFormatter;

   private final ArgFormatter argFormatter;

   /**
    * Expands #{n} in keys into the bracketed n-th argument after the key arguments.
    */
   private final VariableExpander hashFormatter;

   private final Map<Method, CallSpec> callCache;

   public TranslatorProxy(Context context, String keyPrefix) {
      super();
      this.context = context;
      this.resourceHelper = new ResourceHelper(context);
      this.keyPrefix = keyPrefix;
      this.variableFormatter = new VariableExpander("$[", "]", this);
      this.argFormatter = new ArgFormatter();
      this.hashFormatter = new VariableExpander("#{", "}", argFormatter);
      this.callCache = new IdentityHashMap<Method, TranslatorProxy.CallSpec>();
   }

   /**
    * Joins the name and the first argCount arguments with underscores, using name() for enums; for
    * example, name game_title with a Color.RED argument gives game_title_RED.
    */
   private String buildKey(String name, int argCount, Object[] args) {
      StringBuilder buf = new StringBuilder(name);
      for (int i = 0; i < argCount; i++) {
         Object arg = args[i];

         String argText;
         if (arg instanceof Enum) {
            argText = ((Enum) arg).name();
         } else
            argText = arg.toString();

         buf.append('_');
         buf.append(argText);
      }
      
      return buf.toString();
   }

   private CallSpec parseSpec(Method method, Object[] args) {
      Annotation[][] annotations = method.getParameterAnnotations();
      boolean hasIndex = false;
      int startIndex = 0;
      // find the first annotated parameter
      while (!hasIndex && startIndex < annotations.length) {
         Annotation[] paramAnnots = annotations[startIndex];
         for (Annotation annotation : paramAnnots) {
            if (annotation.annotationType() == IndexParam.class) {
               hasIndex = true;
               break;
            }
         }
         if (!hasIndex)
            startIndex++;
      }

      for (int i = startIndex; i < annotations.length; i++) {
         Annotation[] paramAnnots = annotations[i];
         boolean isIndex = false;
         for (Annotation annotation : paramAnnots) {
            if (annotation.annotationType() == IndexParam.class) {
               isIndex = true;
               break;
            }
         }
         if (!isIndex)
            throw new RuntimeException("illegal mix of index and argument parameters");
      }

      return new CallSpec(prefixed(method.getName()), startIndex);
   }

   /**
    * With prefix game, the term title becomes game_title; a null prefix leaves the term as it is.
    */
   private String prefixed(String term) {
      if (keyPrefix == null)
         return term;

      return keyPrefix + "_" + term;
   }

   /**
    * Nested translator methods take only key arguments, so all of them go into the sub-prefix.
    * With no prefix, player(2) yields prefix player_2, and that proxy's name() then looks up
    * player_2_name.
    */
   private CallSpec createSpec(Method method, Object[] args) {
      Annotation[][] annotations = method.getParameterAnnotations();

      for (Annotation[] paramAnnots : annotations) {
         for (Annotation annotation : paramAnnots) {
            if (annotation.annotationType() == IndexParam.class)
               throw new RuntimeException(
                     "No argument parameters allowed in translator creation methods");
         }
      }

      return new CallSpec(prefixed(method.getName()), args.length);
   }

   public static <T extends Translator> T create(Class<T> interf, Context context) {
      return createWithPrefix(interf, context, null);
   }

   public static <T extends Translator> T createWithPrefix(Class<T> interf,
         Context context, String keyPrefix) {

      final ClassLoader loader = interf.getClassLoader();
      TranslatorProxy handler = new TranslatorProxy(context, keyPrefix);
      @SuppressWarnings("unchecked")
      T proxy = (T) Proxy.newProxyInstance(loader, new Class[] { interf }, handler);

      return proxy;
   }

   @SuppressWarnings("unchecked")
   private Translator createNested(Method method, Object[] args) {
      CallSpec spec = callCache.get(method);
      if (spec == null) {
         spec = createSpec(method, args);
         callCache.put(method, spec);
      }

      String subPrefix = buildKey(spec.getName(), spec.getArgCount(), args);
      return createWithPrefix((Class<? extends Translator>) method.getReturnType(), context, subPrefix);
   }

   /**
    * The key is expanded before the lookup because resolve may call format again and replace
    * argFormatter's arguments. The MessageFormat arguments are copied from args directly and are
    * not affected. Single quotes in the text follow MessageFormat quoting rules.
    */
   private String format(String key, Object[] args, int skipArgs) {
      argFormatter.setArgs(args, skipArgs);

      key = hashFormatter.expand(key);
      String translated;
      try {
         translated = resourceHelper.getString(key);

         translated = variableFormatter.expand(translated);
      } catch (MissingResourceException e) {
         translated = key;
      }

      // Only the arguments after skipArgs are passed to MessageFormat, so {0} means the first of
      // them.
      Object[] toPatch = new Object[args.length - skipArgs];
      for (int i = 0; i < toPatch.length; i++)
         toPatch[i] = args[skipArgs + i];

      MessageFormat messageFormat = new MessageFormat(translated);

      StringBuffer buf = new StringBuffer();
      messageFormat.format(toPatch, buf, null);
      return buf.toString();
   }

   private String translateWithArgs(Method method, Object[] args) {
      CallSpec spec = callCache.get(method);
      if (spec == null) {
         spec = parseSpec(method, args);
         callCache.put(method, spec);
      }

      int startArg = spec.getArgCount();
      String key = buildKey(spec.getName(), spec.getArgCount(), args);
      return format(key, args, startArg);
   }

   @Override
   public String resolve(String name) {
      // A reference without parentheses is looked up as given, with no key prefix. A reference
      // like greet(Ann, 3) formats key greet with the trimmed strings Ann and 3 as arguments.
      final int firstParen = name.indexOf('(');
      if (firstParen == -1) {
         name = hashFormatter.expand(name);
         String translated;
         try {
            translated = resourceHelper.getString(name);
         } catch (MissingResourceException e) {
            translated = name;
         }

         return translated;
      }

      String key = name.substring(0, firstParen);
      int lastParen = name.lastIndexOf(')');
      // Text after the closing parenthesis makes the reference invalid, and it is returned
      // unchanged.
      if (lastParen != name.length() - 1) {
         return name;
      }

      String argsText = name.substring(firstParen + 1, name.length() - 1);
      List<String> args = new ArrayList<String>();
      StringTokenizer tok = new StringTokenizer(argsText, ",");
      while (tok.hasMoreTokens())
         args.add(tok.nextToken().trim());

      return format(key, args.toArray(), 0);
   }

   @Override
   public Object invoke(Object target, Method method, Object[] args) {
      // Proxy passes null for methods without parameters; the empty array lets later code index
      // and size args uniformly.
      if (args == null) {
         args = NO_ARGS;
      }

      // Any return type other than String or a translator interface is rejected.
      final Class returnType = method.getReturnType();
      if (returnType == String.class)
         return translateWithArgs(method, args);
      else if (Translator.class.isAssignableFrom(returnType))
         return createNested(method, args);

      throw new RuntimeException("No translator method: " + method);
   }

   static class ArgFormatter implements VariableResolver {
      private Object[] args;

      private int offset;

      @Override
      public String resolve(String key) {
         // The key is a number relative to the offset; with offset 1, #{0} reads args[1], and the
         // result is wrapped in square brackets.
         int i = Integer.parseInt(key);
         Object arg = args[offset + i];
         String val;
         if (arg instanceof Enum)
            val = ((Enum) arg).name();
         else
            val = String.valueOf(arg);
         return "[" + val + "]";
      }

      public void setArgs(Object[] args, int offset) {
         this.args = args;
         this.offset = offset;
      }
   }

   static class CallSpec {
      private final String name;

      private final int argCount;

      public CallSpec(String name, int argCount) {
         super();
         this.name = name;
         this.argCount = argCount;
      }

      public int getArgCount() {
         return argCount;
      }

      public String getName() {
         return name;
      }

   }
}
