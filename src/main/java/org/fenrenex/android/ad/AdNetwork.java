/*
 * Banner network contract: createView returns a loading view for a placement, or null, and results
 * come back through the listener as no-ad, impression and click events.
 */
package org.fenrenex.android.ad;

import android.view.View;

public interface AdNetwork {
    public interface AdNetworkListener {

		void onNoAd(AdNetwork network, AdPlacement placement, String reason);
		void onImpression(AdNetwork network, AdPlacement placement);
		void onClick(AdNetwork network, AdPlacement placement);

	}

	void setListener(AdNetworkListener listener);
	View createView(AdPlacement adPlacement, String publisherId);
	void destroyView(AdPlacement adPlacement);
	String getId();

}
