package observers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Priority of an object that participates in an observer pattern.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface Priority {

	// Higher values are notified later by ObserverList. A Prioritized observer's getPriority()
	// takes precedence.
	public int value();
}
