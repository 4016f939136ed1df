package observers;

/**
 * Cancels a registration to a listener or event handler.
 */
public interface Cancelable {

	/**
	 * Cancels the registration.
	 */
	public void cancel();
}
