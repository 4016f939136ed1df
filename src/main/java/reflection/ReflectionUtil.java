/*
 * Invokes a method reflectively and unwraps the target's exception, so callers see it as if the
 * call were direct.
 */
package reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {

    /**
     * Calls the method; a RuntimeException or Error it throws passes through, a checked one is wrapped.
     */
    public static Object invoke(Method method, Object target, Object... args) {
        try {
            // Allows private and otherwise inaccessible methods to be called too.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            if (cause instanceof Error)
                throw (Error) cause;
            // A checked cause is wrapped, so invoke declares no checked exceptions.
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
