/*
 * Checks AdManager's fallback between banner networks. The preferences list two networks of equal
 * weight: one whose createView returns null and one that returns a view. Every showAd call must
 * end on the working network. The test network class leaves its other methods empty, so only
 * createView decides the outcome.
 */
package org.fenrenex.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	/** A banner network that can show (or, failing, creates no view). */
	static class Network implements AdNetwork {
		final String id;

		final boolean fails;

		Network(String id, boolean fails) {
			this.id = id;
			this.fails = fails;
		}

		@Override
		public void setListener(AdNetworkListener listener) {
		}

		@Override
		public View createView(AdPlacement placement, String publisherId) {
			// Returning null is how this class reports that it cannot show; otherwise it builds a
			// View on the container's context.
			return fails ? null : new View(placement.getContainer().getContext());
		}

		@Override
		public void destroyView(AdPlacement placement) {
		}

		@Override
		public String getId() {
			return id;
		}
	}

	@Test
	public void aNetworkThatCannotShowFallsThroughToTheNext() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("ads-test", Context.MODE_PRIVATE);
		// Both network ids are listed and each gets weight 1, so either can be drawn first.
		prefs.edit().putString("networks", "broken,working").putString("broken.weight", "1")
				.putString("working.weight", "1").putString("working.id", "w").commit();
		Network broken = new Network("broken", true);
		Network working = new Network("working", false);
		// The broken network goes to the constructor and the working one is added through
		// registerNetwork, so both ways of supplying a network are used.
		AdManager manager = new AdManager("http://127.0.0.1/ads?", prefs, "android", "release",
				AdFormat.SMALL, broken, "b");
		manager.registerNetwork(working);
		// Either network may be drawn first; whichever it is, the working one ends up shown.
		for (int i = 0; i < 20; i++) {
			AdPlacement placement = manager.showAd(null, new LinearLayout(app), "test");
			assertSame(working, placement.getNetwork());
			// The placement's network and weight lists must stay the same length.
			assertEquals(placement.getNetworks().size(), placement.getWeights().size());
		}
	}
}
