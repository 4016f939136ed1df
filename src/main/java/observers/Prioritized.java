package observers;

/**
 * An object with priority. Used to sort observers in the observer pattern.
 */
public interface Prioritized {

	public int getPriority();
}
