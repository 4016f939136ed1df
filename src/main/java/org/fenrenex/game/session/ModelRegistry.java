/*
 * Registry of views per string key, where register writes a view factory, an optional filter on
 * game options and an enabled flag for each key together. enabledKeys and firstEnabled then pick
 * keys in registration order for the given options.
 */
package org.fenrenex.game.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.view.ModelKey;
import org.fenrenex.game.view.ViewFactory;
import org.fenrenex.util.filter.Filter;

public class ModelRegistry<M extends GameModel<?, ?, ?>> {
	private final Map<String, ViewFactory<M>> viewFactories;
	private final Map<String, Filter<GameOptions>> filters;
	private final Map<String, Boolean> enabled;

	public ModelRegistry() {
		this.viewFactories = new HashMap<>();
		// The linked map keeps registration order, which decides what firstEnabled returns;
		// re-registering a key keeps its first position.
		this.filters = new LinkedHashMap<>();
		this.enabled = new HashMap<>();
	}

	private boolean isEnabled(final String id) {
		return enabled.get(id);
	}

	public String firstEnabled(final GameOptions options) {
		List<String> enabled = enabledKeys(options);

		// Example: if a is rejected by its filter, b is accepted but disabled and c is accepted
		// and enabled, the result is c.
		for (String key : enabled) {
			if (isEnabled(key))

				return key;
		}

		return null;
	}

	public ViewFactory<M> getViewFactory(final ModelKey key) {
		return viewFactories.get(((LookupKey) key).getName());
	}

	public List<String> enabledKeys(final GameOptions options) {
		List<String> active = new ArrayList<>();

		Iterator<Map.Entry<String, Filter<GameOptions>>> it = filters.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, Filter<GameOptions>> entry = it.next();

			Filter<GameOptions> filter = entry.getValue();

			// A null filter accepts every option set.
			if ((filter == null) || (filter.accept(options)))

				active.add(entry.getKey());
		}

		return active;
	}

	public void register(final String key, final Filter<GameOptions> filter, final ViewFactory<M> view, final boolean enabled) {
		viewFactories.put(key, view);

		filters.put(key, filter);

		this.enabled.put(key, Boolean.valueOf(enabled));
	}
}
