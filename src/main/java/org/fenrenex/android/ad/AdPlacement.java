/*
 * Holds the fixed setup of one ad slot, namely the activity, the container the banner goes in, the
 * format and the placement name. It also holds the changing state of its current request: which
 * network is trying, the view it returned, whether the slot is ready, and the request and response
 * times. Callers drive that state through the setters, and the class only stores values without
 * checking them.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One banner slot and the state of its request. The networks and their weights are the live lists
 * AdManager picks from and removes tried entries of, with the weight total of those left.
 * The slot itself needs nothing from the ad settings it is given.
 */
public class AdPlacement {
    private final Activity activity;
    private final ViewGroup container;
    private final AdFormat format;
    private final String placementName;
    private final List<AdNetwork> networks;
    private final List<Integer> weights;
    /**
     * Starts empty for each slot; callers append to the list returned by getNoAdNetworks.
     */
    private final List<String> noAdNetworks = new ArrayList<>();
    /**
     * Sum of the weights still in the list, which nothing here recomputes, so callers lower it
     * with setWeightTotal as they take entries out. Example: weights 3 and 1 start at 4 and drop
     * to 1 after the first network is removed.
     */
    private int weightTotal;
    /**
     * Starts false, the same as an outstanding request, until a caller sets it.
     */
    private boolean ready;
    private View view;
    private AdNetwork network;
    /**
     * Both times are only stored here; their unit and the gap between them are up to the callers.
     */
    private long requestTime;
    private long responseTime;

    public AdPlacement(Activity activity, ViewGroup container, AdFormat format, SharedPreferences prefs, String placementName, List<AdNetwork> networks, List<Integer> weights, int total) {
        this.activity = activity;
        this.container = container;
        this.format = format;
        this.placementName = placementName;
        this.networks = networks;
        this.weights = weights;
        this.weightTotal = total;
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public AdFormat getFormat() {
        return format;
    }

    public List<AdNetwork> getNetworks() {
        return networks;
    }

    public List<Integer> getWeights() {
        return weights;
    }

    /** Ids of the networks that had no ad for this slot, in the order they answered. */
    public List<String> getNoAdNetworks() {
        return noAdNetworks;
    }

    public int getWeightTotal() {
        return weightTotal;
    }

    public void setWeightTotal(int weightTotal) {
        this.weightTotal = weightTotal;
    }

    /** False while a request is outstanding. */
    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public void setNetwork(AdNetwork network) {
        this.network = network;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    @Override
    public String toString() {
        // Shows the network's id, or null before any network is chosen.
        return "AdPlacement[" + placementName + ", network=" + (network == null ? null : network.getId()) + "]";
    }
}
