package i18n.translate;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.fenrenex.util.VariableExpander;
import org.fenrenex.util.VariableResolver;

/**
 * A proxy based implementation for i18n translator interfaces.
 * 
 * 
 */
public class Translator implements InvocationHandler, VariableResolver {

    private static final Object[] EMPTY_ARGS = new Object[0];

    /** The message bundle used to retrieve unformatted text. */
    private final ResourceBundle bundle;

    /** The key prefix to prepend to the key. */
    private final String prefix;

    /** An expander to resolve $[...] expressions. */
    private final VariableExpander nestedResolver;

    /** An argument formatter/translator to be used for #{...} expressions. */
    private final ArgFormatter argFormatter;

    /** An expander to resolve #{...} expressions. */
    private final VariableExpander argResolver;

    /** Cache for method execution. */
    private final Map<Method, TranslationKey> methodCache;

 
    @SuppressWarnings("unchecked")
    public static <T extends Translatable> T create(Class<T> c, String bundleName) {
        return createWithLocale(c, bundleName, Locale.getDefault());
    }


    public static <T extends Translatable> T createWithLocale(Class<T> c, String bundleName, Locale locale) {
        ClassLoader cl = c.getClassLoader();
        String fullBundleName;
        // A leading dot makes the bundle name relative to the interface's package, so ".Messages"
        // in package a.b gives "a.b.Messages".
        if (bundleName.startsWith(".")) {
            fullBundleName = c.getPackage().getName() + bundleName;
        }
        else {
            fullBundleName = bundleName;
        }
        ResourceBundle bundle = ResourceBundle.getBundle(fullBundleName, locale, cl);
        return createProxy(c, bundle, null);
    }

    /**
     * Each proxy gets its own Translator and cache. A null prefix means keys are bare method
     * names.
     */
    public static <T extends Translatable> T createProxy(Class<T> c, ResourceBundle bundle, String prefix) {
        ClassLoader cl = c.getClassLoader();
        
        // create handler instance
        Translator handler = new Translator(bundle, prefix);
        
        @SuppressWarnings("unchecked")
        Class<T> interfaces[] = new Class[] { c };
        Object o =  Proxy.newProxyInstance(cl, interfaces, handler);
        
        // cast instance
        return (T) o;
    }


    public Translator(ResourceBundle bundle, String prefix) {
        this.bundle = bundle;
        this.prefix = prefix;
        nestedResolver = new VariableExpander("$[", "]", this);
        argFormatter = new ArgFormatter();
        argResolver = new VariableExpander("#{", "}", argFormatter);
        methodCache = new IdentityHashMap<Method, TranslationKey>();
    }


    /**
     * Appends the first argCount args as bracketed segments, enums by name(). For example, "card"
     * with (HEARTS, 3) gives "card[HEARTS][3]". A null index throws NullPointerException.
     */
    private String buildKey(String key, int argCount, Object[] args) {
        StringBuilder b = new StringBuilder(key);
        for (int i = 0; i < argCount; i++) {
            Object a = args[i];
            String arg;
            if (a instanceof Enum) {
                arg = ((Enum<?>) a).name();
            }
            else {
                arg = a.toString();
            }
            b.append('[');
            b.append(arg);
            b.append(']');
        }
        return b.toString();
    }

    private TranslationKey indexedKey(Method method, Object[] args) {

        // how many indices does this method have?
        int first = 0;
        boolean foundIndex = false;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; !foundIndex && i < annotations.length; i++) {
            Annotation[] parameterAnnotations = annotations[i];
            for (Annotation annotation : parameterAnnotations) {
                if (annotation.annotationType() == IndexParam.class) {
                    foundIndex = true;
                    break;
                }
            }
            if (!foundIndex) {
                first++; // parameter is an index
            }
        }

        // check that no indices follow arguments
        for (int i = first; i < annotations.length; i++) {
            Annotation[] parameterAnnotations = annotations[i];
            boolean foundArg = false;
            for (Annotation annotation : parameterAnnotations) {
                if (annotation.annotationType() == IndexParam.class) {
                    foundArg = true;
                    break;
                }
            }
            if (!foundArg) {
                throw new RuntimeException("illegal mix of index and argument parameters");
            }
        }

        // add method name to prefix
        String methodName = method.getName();
        String newKey = qualify(methodName);

        // create the key
        return new TranslationKey(newKey, first);
    }

    private String qualify(String methodName) {
        String newKey;
        if (prefix == null) {
            newKey = methodName;
        }
        else {
            newKey = prefix + "." + methodName;
        }
        return newKey;
    }


    /**
     * Create a key for a nested object.
     * 
     * <p>No argument parameters are allowed.
     */
    private TranslationKey creationKey(Method method, Object[] args) {

        // are there any argument parameters in the method?
        Annotation[][] annotations = method.getParameterAnnotations();
        for (Annotation[] parameterAnnotations : annotations) {
            for (Annotation annotation : parameterAnnotations) {
                if (annotation.annotationType() == IndexParam.class) {
                    throw new RuntimeException("No argument parameters allowed in translator creation methods");
                }
            }
        }

        // Every parameter is an index, so the nested translator's prefix carries them all.
        return new TranslationKey(qualify(method.getName()), args.length);
    }


    @SuppressWarnings("unchecked")
    private Translatable translateObject(Method method, Object[] args) {
        
        // try to fetch from cache
        TranslationKey key = methodCache.get(method);
        // The key depends only on the Method, so it is cached by identity.
        if (key == null) {
            key = creationKey(method, args);
            methodCache.put(method, key);
        }
        
        // perform rest of normal translation flow
        String baseKey = buildKey(key.getName(), key.getArgCount(), args);
        // The built key becomes the nested proxy's prefix, so its methods look up keys like
        // "outer[2].inner".
        return Translator.createProxy((Class<Translatable>) method.getReturnType(), bundle, baseKey);
    }


    private String format(String formatKey, Object[] args, final int offset) {
        // This must be set before expanding, so that #{n} refers to the args after the indices.
        argFormatter.setArguments(args, offset);
        final String formatString = argResolver.expand(formatKey);
        String format;
        try {
            final String baseFormat = bundle.getString(formatString);
            // $[...] in bundle text is resolved through resolve(). That may call format again and
            // replace argFormatter's arguments, which are not read again here.
            format = nestedResolver.expand(baseFormat);
        }
        catch (MissingResourceException e) {
            // A missing key uses the expanded key itself as the pattern, with no $[...] expansion.
            format = formatString;
        }

        // Only non-index args reach MessageFormat. With offset 1 and args (2, "Bob"), {0} is
        // "Bob".
        Object[] formatArguments = new Object[args.length - offset];
        for (int i = 0; i < formatArguments.length; i++) {
            formatArguments[i] = args[offset + i];
        }

        final MessageFormat formatter = new MessageFormat(format);
        final StringBuffer b = new StringBuffer();
        formatter.format(formatArguments, b, null);
        return b.toString();
    }


    /**
     * Translate to text.
     */
    private String translateString(Method method, Object[] args) {

        // try to fetch from cache
        TranslationKey key = methodCache.get(method);
        if (key == null) {
            key = indexedKey(method, args);
            methodCache.put(method, key);
        }

        // perform rest of normal translation flow
        int offset = key.getArgCount();
        String formatKey = buildKey(key.getName(), key.getArgCount(), args);
        return format(formatKey, args, offset);
    }


    @Override
    public String resolve(String key) {

        // there are two cases
        // -key contains "(" -> an additional parameter list is present
        // -key contains no "(" -> no parameter list is present + resolve #{...}
        // expressions

        // create a list of parameters
        int firstBracket = key.indexOf('(');
        // Without a parameter list, #{n} uses whatever arguments argFormatter last received. A
        // missing key returns the expanded key.
        if (firstBracket == -1) {
            // no parameter list - only resolve #{...} expressions
            key = argResolver.expand(key);
            try {
                return bundle.getString(key);
            }
            catch (MissingResourceException e) {
                return key;
            }
        }
        else {
            String formatKey = key.substring(0, firstBracket);
            // A '(' needs ')' as the very last character; otherwise the text is returned
            // unchanged.
            if (key.lastIndexOf(')') != key.length() - 1) {
                // parameter list is not closed at the end - leave the key unchanged
                return key;
            }
            int lastBracket = key.length() - 1;
            String paramString = key.substring(firstBracket + 1, lastBracket);
            List<Object> params = new ArrayList<Object>();
            // StringTokenizer skips empty pieces, so "f(a,,b)" passes two parameters, as trimmed
            // strings at offset 0.
            StringTokenizer t = new StringTokenizer(paramString, ",");
            while (t.hasMoreTokens()) {
                String token = t.nextToken();
                String param = token.trim();
                params.add(param);
            }
            return format(formatKey, params.toArray(), 0);
        }
    }


    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {

        // we expect and accept no arguments by default
        if (args == null) {
            args = EMPTY_ARGS;
        }

        Class<?> type = method.getReturnType();
        // String methods translate to text and Translatable return types yield nested translators;
        // any other return type throws.
        if (type == String.class) {
            return translateString(method, args);
        }
        else if (Translatable.class.isAssignableFrom(type)) {
            return translateObject(method, args);
        }
        throw new RuntimeException("No translator method: " + method);
    }


    /**
     * Formatter for translation expressions of the form #{...}.
     * 
     */
    static class ArgFormatter implements VariableResolver {

        private Object args[];

        private int offset;


        @Override
        public String resolve(String param) {
            // The index is relative to the offset, and the result is bracketed to match buildKey's
            // segments. With offset 1 and args (2, HEARTS), #{0} gives "[HEARTS]". A non-numeric
            // index throws NumberFormatException.
            int index = Integer.parseInt(param);
            final Object arg = args[offset + index];
            final String text;
            if (arg instanceof Enum<?>) {
                // for enums we use the name of that enum to look up the
                // translation
                text = ((Enum<?>) arg).name();
            }
            else {
                text = String.valueOf(arg);
            }
            return "[" + text + "]";
        }


        public void setArguments(Object args[], int offset) {
            this.args = args;
            this.offset = offset;
        }
    }
    

    /**
     * Data class for translation keys.
     * 
     * <p>A translation key is comprised of a method name and a number of index arguments.
     * 
     */
    static class TranslationKey {

        private final String name;
        /**
         * The number of leading index parameters, or of all parameters for creation methods.
         */
        private final int argCount;


        public TranslationKey(String name, int argCount) {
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
