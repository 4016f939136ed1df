package observers;

import java.util.ArrayList;
import java.util.List;

/**
 * Maintains a set of registrations and allows to cancel them all at once.
 */
public class CancelGroup {

	private final List<Cancelable> cancelables;

	public CancelGroup() {
		cancelables = new ArrayList<Cancelable>();
	}

	public void add(Cancelable cancelable) {
		cancelables.add(cancelable);
	}

	/**
	 * Cancels in add order, then empties the group, so repeated calls do nothing more.
	 */
	public void cancelAll() {
		for (Cancelable cancelable : cancelables) {
			cancelable.cancel();
		}
		cancelables.clear();
	}
}
