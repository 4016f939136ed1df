/*
 * Chooses and shows banner ads and loads and shows interstitials, driven by an ad control that a
 * worker thread downloads as properties into SharedPreferences. run() first sends per-network
 * stats as query parameters and then replaces the preferences with the downloaded keys. showAd
 * reads network lists, weights and limits from them and hands a placement to showFromNetworks,
 * which picks one network by weight and falls back through the rest on onNoAd. Interstitials go
 * through loadInterstitial, which filters configured networks into a pending queue that
 * loadNextInterstitial and onFailed walk one at a time, and then through showInterstitial. Banner
 * fallback after onNoAd is posted to the handler, on the thread that built the manager.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.fenrenex.android.AdConfig;
import scheduling.PausableExecutor;

public class AdManager implements Runnable, AdNetwork.AdNetworkListener, InterstitialNetworkInterface.InterstitialListener {
    /**
     * Counters for three events per network: 0 is impression, 1 is no-ad and 2 is click. Each
     * event keeps a count and a summed duration in ms.
     */
    static class NetworkStats {
        private final String networkId;
        private final int[] counts;
        private final long[] durations;

        public NetworkStats(String networkId) {
            this.networkId = networkId;
            counts = new int[3];
            durations = new long[3];
        }

        /**
         * Stored under "<networkId>.stats" in the toString form and committed synchronously; each
         * record call saves.
         */
        private void save(SharedPreferences prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(networkId + ".stats", toString());
            editor.commit();
        }

        /**
         * Only queues removal of the stored key on the caller's editor; the caller commits, as
         * buildStatsUrl does after all networks.
         */
        public void reset(SharedPreferences.Editor editor) {
            editor.remove(networkId + ".stats");
            for (int i = 0; i < 3; i++) {
                counts[i] = 0;
                durations[i] = 0;
            }
        }

        public int getCount(int event) {
            return counts[event];
        }

        public String getNetworkId() {
            return networkId;
        }

        /**
         * Restores counters saved by an earlier run; with no stored key the counters stay at zero.
         */
        public void load(SharedPreferences prefs) {
            for (int event = 0; event < 3; event++) {
                String value = prefs.getString(networkId + ".stats", null);
                if (value != null) {
                    parse(value);
                }
            }
        }

        /**
         * Expects exactly three comma-separated "countxduration" tokens: "4x3200,1x900,0x0" gives
         * 4 impressions over 3200 ms, 1 no-ad over 900 ms and no clicks. A token whose 'x' is
         * missing or comes first is left unchanged. A bad number returns false, but the tokens
         * before it have already been stored.
         */
        public boolean parse(String stats) {
            String[] tokens = stats.split(",");
            if (tokens.length != 3) {
                return false;
            }
            try {
                for (int event = 0; event < tokens.length; event++) {
                    String el = tokens[event];
                    int ldx = el.indexOf('x');
                    if (ldx > 0) {
                        String impressionString = el.substring(0, ldx);
                        String durationString = el.substring(ldx + 1);
                        counts[event] = Integer.parseInt(impressionString);
                        durations[event] = Long.parseLong(durationString);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Each event updates memory and commits to preferences at once, so counts survive a
         * restart before the next upload.
         */
        public synchronized void record(SharedPreferences prefs, int event, long duration) {
            counts[event] += 1;
            durations[event] += duration;

            save(prefs);
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                if (i != 0) {
                    b.append(',');
                }
                b.append(counts[i]).append('x').append(durations[i]);
            }
            return b.toString();
        }
    }

    /**
     * When non-null, showAd uses only this network and gives it weight 1000.
     */
    private static final String forcedNetwork = null;
    /**
     * When non-null, loadInterstitial queues only this network and skips every per-network limit.
     */
    private static final String forcedInterstitialNetwork = null;
    private final SharedPreferences prefs;
    private final String baseUrl;
    private final String platform;
    private final String build;
    private final AdNetwork defaultNetwork;
    private final String publisherId;
    private final AdFormat format;
    private final Map<String, AdNetwork> networks;
    private final Map<String, NetworkStats> stats;
    /**
     * Banner and interstitial impressions of this process per network id, kept in memory only;
     * they shrink banner weights and enforce per-network maxima.
     */
    private final Map<String, Integer> impressionCounts;
    /**
     * When each interstitial network last started loading, checked against its
     * min-interstitial-interval.
     */
    private final Map<String, Long> lastAttemptTimes;
    private final Map<String, InterstitialNetworkInterface> interstitialNetworks;
    /**
     * Interstitial networks still to try, in order; the head is the one being loaded.
     */
    private final List<String> pendingInterstitialNetworks;
    /**
     * The interstitial currently loading or loaded; onFailed ignores callbacks from any other.
     */
    private InterstitialNetworkInterface interstitial;
    private Activity activity;
    private PausableExecutor game;
    private static Random random = new Random();
    /**
     * This and interstitialsShown are kept in memory and reach preferences only when run() writes
     * them back after a download.
     */
    private long lastInterstitialTime;
    private int interstitialsShown;
    /**
     * Bound to the looper of the constructing thread, so the manager must be created on a thread
     * that has one.
     */
    private final Handler handler;
    /**
     * Creation time of this manager, the base for min-interstitial-uptime.
     */
    private long startTime;
    /**
     * Sent with the stats and persisted under "id", so it stays the same across launches.
     */
    private long userId;

    /**
     * Restores interstitial pacing and the user id from preferences, then registers the default
     * network so showAd can use it before any download.
     */
    public AdManager(String baseUrl, SharedPreferences prefs, String platform, String build, AdFormat format, AdNetwork defaultNetwork, String publisherId) {
        this.baseUrl = baseUrl;
        this.prefs = prefs;
        this.platform = platform;
        this.build = build;
        this.defaultNetwork = defaultNetwork;
        this.publisherId = publisherId;
        this.format = format;
        startTime = System.currentTimeMillis();
        this.networks = new HashMap<>();
        this.stats = new HashMap<>();
        this.impressionCounts = new HashMap<>();
        this.lastAttemptTimes = new HashMap<>();
        this.interstitialNetworks = new HashMap<>();
        this.pendingInterstitialNetworks = new ArrayList<>();
        this.lastInterstitialTime = prefs.getLong("lastInterstitial", 0L);
        this.interstitialsShown = prefs.getInt("interstitialsShown", 0);

        // Clears a count older than six hours before any interstitial check uses it.
        resetShownCountIfStale();

        userId = prefs.getLong("id", -1);
        // The first launch takes the current time as its id.
        if (userId == -1) {
            userId = System.currentTimeMillis();
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Written back on every start; run() also restores it after clearing preferences.
        editor.putLong("id", userId);
        editor.apply();

        random = new Random();

        handler = new Handler();

        log("DEFAULT AD NETWORK: " + defaultNetwork.getId() + " WITH PUBLISHER ID " + publisherId);

        registerNetwork(defaultNetwork);
    }

    /**
     * Weighted random pick among the networks still left in the placement. The placement's weight
     * total is the sum of their weights. The chosen entry and its weight are removed together,
     * so a later onNoAd tries only the others; one that cannot show hands on to the next.
     */
    private void showFromNetworks(AdPlacement placement, SharedPreferences prefs) {
        // Cleared here and set by onNoAd, so only the first no-ad callback for this attempt
        // triggers a fallback.
        placement.setReady(false);
        int total = placement.getWeightTotal();
        // Zero when no networks are left or every remaining weight is zero; nothing more is tried.
        if (total == 0) {
            System.err.println("warning: no ads to show");
            return;
        }
        // index lies in [0, total). With weights 60 and 40 and index 75, the first step leaves 15
        // and the second -25, which picks the second network.
        int index = random.nextInt(total);
        List<AdNetwork> networks = placement.getNetworks();
        List<Integer> weights = placement.getWeights();
        for (int i = 0; i < networks.size(); i++) {
            Integer weight = weights.get(i);
            index -= weight;
            // After a failed creation index stays negative, so the next entry is taken at once
            // whatever its weight; zero-weight entries are reached only this way.
            if (index < 0) {
                AdNetwork network = networks.remove(i);
                weights.remove(i);
                total -= weight;
                placement.setWeightTotal(total);
                // The next network moves up to this position and is tried if this one fails.
                i--;
                // A null publisher id skips the network, and it stays removed from the placement.
                String publisherId = getPublisherId(network);
                if (publisherId != null) {
                    try {
                        // Removes the previous network's view before the new one adds its own.
                        placement.getContainer().removeAllViews();
                        View view = network.createView(placement, publisherId);
                        if (view != null) {
                            placement.setView(view);
                            placement.setNetwork(network);
                            log("trying next ad network: " + network.getId() + " with publisherId " + publisherId);
                            // Start of the request; onNoAd and onImpression measure durations from
                            // it.
                            placement.setRequestTime(System.currentTimeMillis());
                            return;
                        } else {
                            log("could create adView for ad network: " + network.getId());
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        log("exception creating adView for ad network: " + network.getId() + ", message: " + t.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Six hours is 21,600,000 ms. lastInterstitialTime is left as is, so the check repeats on each
     * call until another interstitial is shown.
     */
    private void resetShownCountIfStale() {
        long now = System.currentTimeMillis();
        if (now - lastInterstitialTime > 6 * 3600 * 1000) {
            interstitialsShown = 0;
            SharedPreferences.Editor prefsEdit = prefs.edit();
            prefsEdit.remove("interstitialsShown");
            prefsEdit.commit();
        }
    }

    /**
     * Events are 0 impression, 1 no-ad and 2 click. The network must have been registered through
     * registerNetwork, since stats holds only registered ids.
     */
    private void recordStats(AdNetwork network, int event, long duration) {
        NetworkStats networkStats = stats.get(network.getId());
        log("updating ad stats: " + network + ", event=" + event + ",duration=" + duration);
        networkStats.record(prefs, event, duration);
    }

    private int getImpressionCount(String networkId) {
        Integer count = impressionCounts.get(networkId);
        return count == null ? 0 : count;
    }

    /**
     * Reads "<id>.id" through the platform and build fallbacks. For the default network an absent,
     * empty or "hardcoded" value falls back to the constructor's id. For other networks
     * "hardcoded" becomes an empty string and an absent value stays null, which callers treat as
     * unusable.
     */
    private String getPublisherId(AdNetwork network) {
        String publisherId = getSetting(network.getId() + ".id", null);
        if ((publisherId == null || publisherId.equals("") || publisherId.equals("hardcoded")) &&
                network.getId().equals(defaultNetwork.getId())) {
            publisherId = this.publisherId;
        }
        log("publisher id of " + network.getId() + " = " + publisherId);
        return "hardcoded".equals(publisherId) ? "" : publisherId;
    }

    /**
     * The most specific key wins: for key "networks", platform "android" and build "free" it tries
     * networks.android.free, networks.android, networks.free and then networks, before
     * defaultValue.
     */
    public static String lookupPreference(SharedPreferences preferences, String platform, String build, String keyname, String defaultValue) {
        String actualValue;
        actualValue = preferences.getString(keyname + "." + platform + "." + build, null);
        if (actualValue != null) {
            return actualValue;
        }
        actualValue = preferences.getString(keyname + "." + platform, null);
        if (actualValue != null) {
            return actualValue;
        }
        actualValue = preferences.getString(keyname + "." + build, null);
        if (actualValue != null) {
            return actualValue;
        }
        actualValue = preferences.getString(keyname, null);
        if (actualValue != null) {
            return actualValue;
        }
        return defaultValue;
    }

    private String getSetting(String key, String defaultValue) {
        return lookupPreference(prefs, platform, build, key, defaultValue);
    }

    /**
     * For each network with any impression or no-ad, appends "&i=<userId>&stats.<id>=<counts>" to
     * baseUrl, so the id repeats once per reported network. Reported counters are reset in memory
     * and removed from preferences in one commit. A network that has only clicks is not reported
     * and keeps its counts.
     */
    private String buildStatsUrl() {
        StringBuilder b = new StringBuilder(baseUrl);
        SharedPreferences.Editor editor = prefs.edit();
        for (NetworkStats networkStats : stats.values()) {
            // record() holds the same lock, so no count comes between the read and the reset.
            synchronized (networkStats) {
                if (networkStats.getCount(0) != 0 ||
                        networkStats.getCount(1) != 0) {
                    b.append("&i=").append(userId)
                            .append("&stats.").append(networkStats.getNetworkId()).append('=').append(networkStats.toString());
                    networkStats.reset(editor);
                }
            }
        }
        editor.commit();

        return b.toString();
    }

    private void incrementImpressionCount(String networkId) {
        int newCount = getImpressionCount(networkId) + 1;
        impressionCounts.put(networkId, newCount);
    }

    /**
     * Walks the head of the pending queue. A network with no registered interface or no "<id>.id"
     * preference is dropped, and the loop continues. Otherwise it starts loadNext and returns,
     * leaving any later fallback to onFailed. The publisher id is read straight from preferences,
     * without the platform and build variants that getSetting applies.
     */
    private void loadNextInterstitial() {
        while (true) {
            String network;
            String publisherId = null;
            if (pendingInterstitialNetworks.isEmpty()) {
                log("no more interstitial networks left, giving up.");
                return;
            }
            network = pendingInterstitialNetworks.get(0);
            interstitial = interstitialNetworks.get(network);
            if (interstitial == null) {
                log("interstititial network not supported: " + network);
                pendingInterstitialNetworks.remove(network);
            } else {
                publisherId = prefs.getString(network + ".id", null);
                if (publisherId == null) {
                    log("no publisher id for interstititial network: " + network);
                    interstitial = null;
                    pendingInterstitialNetworks.remove(network);
                }
            }
            if (interstitial != null) {
                try {
                    // Stamped before loading, so a failed attempt also counts toward the
                    // per-network interval.
                    lastAttemptTimes.put(network, System.currentTimeMillis());
                    log("load next interstitial from " + interstitial.getId() + ", publisherId=" + publisherId);
                    interstitial.loadNext(activity, publisherId);
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                    log("exception in " + network + ".loadNext, skipping network.");
                    interstitial = null;
                    pendingInterstitialNetworks.remove(network);
                }
            }
            if (interstitial != null) {
                return;
            }
        }
    }

    public static void log(String message) {
        Log.i("G4A/AD", message);
    }

    /**
     * Runs run() on a new background thread, because it does network I/O.
     */
    public void startDownload() {
        new Thread(this).start();
    }

    /**
     * Only the network that last created the placement's view is asked to destroy it; a placement
     * where no network succeeded is left alone.
     */
    public void destroyAdView(AdPlacement placement) {
        AdNetwork network = placement.getNetwork();
        if (network != null) {
            network.destroyView(placement);
        }
    }

    @Override
    public void onFailed(final InterstitialNetworkInterface network, String reason) {
        log("interstitial failed: " + reason);
        if (interstitial == network) {
            pendingInterstitialNetworks.remove(network.getId());
            interstitial = null;
            loadNextInterstitial();
        }
    }

    @Override
    public void onClosed() {
        game.stop();
    }

    @Override
    public void onNoAd(final AdNetwork network, final AdPlacement placement, final String reason) {
        log("no ad from  " + network.getId() + " because " + reason + ", trying next network");

        if (!placement.isReady() && network == placement.getNetwork()) {
            placement.setReady(true);
            // Stats and the next attempt run on the handler's thread, where the container's views
            // are changed.
            handler.post(new Runnable() {
                public void run() {
                    long requestDuration = System.currentTimeMillis() - placement.getRequestTime();
                    recordStats(network, 1, requestDuration);
                    placement.getNoAdNetworks().add(network.getId());
                    showFromNetworks(placement, prefs);
                }
            });
        }
    }

    @Override
    public void onImpression(AdNetwork network, AdPlacement placement) {
        if (network == placement.getNetwork()) {
            log("ad impression received from " + network.getId());
            placement.setResponseTime(System.currentTimeMillis());
            long requestDuration = System.currentTimeMillis() - placement.getRequestTime();
            recordStats(network, 0, requestDuration);
            incrementImpressionCount(network.getId());
        }
    }

    @Override
    public void onOpened() {
        game.pause();
    }

    @Override
    public void onClick(AdNetwork network, AdPlacement placement) {
        if (network == placement.getNetwork()) {
            log("ad click received from " + network.getId());
            // Milliseconds from the impression to the click.
            long impressionDuration = System.currentTimeMillis() - placement.getResponseTime();
            recordStats(network, 2, impressionDuration);
        }
    }

    public AdFormat getFormat() {
        return format;
    }

    @Override
    public void run() {
        String url = buildStatsUrl();
        log("downloading new ad control from " + url);

        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();

            // Until a control is stored, the default network alone gets weight 100, so showAd has
            // something to pick if the download fails.
            if (prefs.getString("networks", null) == null) {

                // First startup OR DELETE OF PREFERENCES
                SharedPreferences.Editor editor = prefs.edit();
                // When committed, clear() runs before the puts whatever the call order, per the
                // Editor contract.
                editor.clear();

                String defaultId = defaultNetwork.getId();
                editor.putString("networks", defaultId);
                editor.putString(defaultId + ".weight", "100");
                editor.commit();
            }

            try {
                Properties props = new Properties();
                props.load(new BufferedInputStream(conn.getInputStream()));
                log("ad control download succeeded:");
                SharedPreferences.Editor editor = prefs.edit();
                // Every key absent from the download is dropped, including the defaults above and
                // stored network stats.
                editor.clear();
                for (Map.Entry<Object, Object> entry : props.entrySet()) {
                    String key = String.valueOf(entry.getKey());
                    String value = String.valueOf(entry.getValue());
                    log("    " + key + " = " + value);
                    editor.putString(key, value);
                    if (key.equals("eledata")) {
                        // onControlUpdated runs on the handler's thread after the "eledata" key
                        // arrives.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onControlUpdated();
                            }
                        });
                    }
                }
                // Restored because clear() removed them.
                editor.putLong("lastInterstitial", lastInterstitialTime);
                editor.putInt("interstitialsShown", interstitialsShown);
                editor.putLong("id", userId);
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            // Only a malformed baseUrl ends up here, and it is rethrown unchecked on the download
            // thread.
            throw new RuntimeException(e);
        } catch (IOException e) {
            log("error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns early when ads are disabled, when the shown count reaches "max-interstitials"
     * (default 0, so none without a control), when fewer than "min-interstitial-interval" ms have
     * passed since the last one (default 180,000, three minutes), or when an interstitial is
     * already loading or ready. Otherwise it rebuilds the pending queue and starts loading.
     */
    public void loadInterstitial(Activity activity) {
        this.activity = activity;

        long now = System.currentTimeMillis();

        if (!AdConfig.areAdsEnabled(activity)) {
            return;
        }
        resetShownCountIfStale();

        // A non-numeric setting throws NumberFormatException here and in the per-network reads
        // below.
        int maxInterstitials = Integer.parseInt(prefs.getString("max-interstitials", "0"));
        log("loading interstitial, max=" + maxInterstitials + ", shown=" + interstitialsShown);
        if (interstitialsShown >= maxInterstitials) {
            return;
        }

        int globalMinInterval = Integer.parseInt(prefs.getString("min-interstitial-interval", String.valueOf(1000 * 60 * 3)));
        long sinceLast = now - lastInterstitialTime;

        log("min interval=" + globalMinInterval + ", elapsed=" + sinceLast);
        if (sinceLast < globalMinInterval) {
            return;
        }

        if (interstitial != null) {
            InterstitialNetworkInterface.Status status = interstitial.getStatus();
            log("loading interstitial " + interstitial.getId() + ", status=" + status);
            if (status == InterstitialNetworkInterface.Status.LOADING ||
                    status == InterstitialNetworkInterface.Status.READY) {
                return;
            }
        }

        pendingInterstitialNetworks.clear();
        if (forcedInterstitialNetwork != null) {
            pendingInterstitialNetworks.add(forcedInterstitialNetwork);
        } else {
            String list = prefs.getString("interstitial-networks", "");
            // An empty list splits into one empty id, which loadNextInterstitial drops as
            // unsupported.
            for (String network : list.split(",")) {
                // Per-network limits apply only when positive; the default -1 turns each one off.
                // With max 2 and 2 impressions the network is skipped.
                int perNetworkMax = Integer.parseInt(prefs.getString(network + ".max-interstitials", "-1"));
                int impressionCount = getImpressionCount(network);
                if (perNetworkMax > 0 && impressionCount >= perNetworkMax) {
                    log("skipping network " + network + " because impression count " + impressionCount + " > networkMax " + perNetworkMax);
                    continue;
                }
                // Uptime is ms since this manager was built; a network with a minimum of 60000 is
                // skipped during the first minute.
                int perNetworkMinUptime = Integer.parseInt(prefs.getString(network + ".min-interstitial-uptime", "-1"));
                long uptime = now - startTime;
                if (perNetworkMinUptime > 0 && perNetworkMinUptime > uptime) {
                    log("skipping network " + network + " because uptime " + uptime + " > networkMinUptime " + perNetworkMinUptime);
                    continue;
                }
                int perNetworkMinInterval = Integer.parseInt(prefs.getString(network + ".min-interstitial-interval", "-1"));
                Long lastAttempt = lastAttemptTimes.get(network);
                if (perNetworkMinInterval > 0 && lastAttempt != null) {
                    long elapsed = now - lastAttempt;
                    if (elapsed < perNetworkMinInterval) {
                        log("skipping network " + network + " because last attempt was too recent: " + elapsed + " < " + perNetworkMinInterval);
                        continue;
                    }
                }
                pendingInterstitialNetworks.add(network);
            }
            log("starting with interstitial networks: " + pendingInterstitialNetworks);
        }
        loadNextInterstitial();
    }

    /**
     * Loads saved stats, so counts from before a restart are still uploaded, and makes this
     * manager the network's listener.
     */
    public void registerNetwork(AdNetwork network) {
        String id = network.getId();
        networks.put(id, network);

        NetworkStats networkStats = new NetworkStats(id);
        networkStats.load(prefs);
        stats.put(id, networkStats);

        network.setListener(this);
    }

    /**
     * Only registered ids listed in "interstitial-networks" can load.
     */
    public void registerInterstitialNetwork(InterstitialNetworkInterface network) {
        String id = network.getId();
        interstitialNetworks.put(id, network);
        network.setListener(this);
    }

    public void setGame(PausableExecutor game) {
        this.game = game;
    }

    /**
     * Builds the candidate list from "networks". It drops ids that reached "<id>.max" impressions,
     * ids with no registered interface and ids with no publisher id, then starts the first attempt
     * at once. The returned placement keeps the remaining candidates for fallback.
     */
    public AdPlacement showAd(Activity activity, ViewGroup container, String placement) {
        String networkList = getSetting("networks", "");
        // Dummy ads replace the list with the single id "dummy", which still needs a registered
        // network.
        if (AdConfig.useDummyAds) {
            networkList = "dummy";
        }
        if (forcedNetwork != null) {
            networkList = forcedNetwork;
        }
        log("showAd, networks: " + networkList);

        List<AdNetwork> networks = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();

        String[] networkTokens = networkList.split(",");
        int total = 0;
        for (String networkId : networkTokens) {
            // A missing weight is 0, so the network stays listed but is tried only as a fallback.
            int weight = Integer.parseInt(getSetting(networkId + ".weight", "0"));
            int impressionCount = getImpressionCount(networkId);
            if (weight > 0) {
                // Halving per impression is floored at the highest power of two not above the
                // weight. Weight 100 with 0 impressions stays 100, while with 1 or 3 impressions
                // the halved values 50 and 12 are below 64, so the weight becomes 64.
                weight = Math.max(weight >> impressionCount, Integer.highestOneBit(weight));
            }
            int networkMax = Integer.parseInt(getSetting(networkId + ".max", "0"));
            if (networkMax > 0 && impressionCount >= networkMax) {
                log("dropping network because max impression reached: " + networkId);
                continue;
            }
            if (networkId.equals(forcedNetwork)) {
                weight = 1000;
            }
            AdNetwork network = this.networks.get(networkId);
            if (network == null) {
                log("dropping network because no interface registered: " + networkId);
                continue;
            }
            String publisherId = getPublisherId(network);
            if (publisherId == null) {
                log("dropping network because no publisher id found: " + networkId);
                continue;
            }
            log("Eligible network: " + networkId + ", weight: " + weight + ", id: " + publisherId);
            networks.add(network);
            weights.add(weight);
            total += weight;
        }

        AdPlacement ap = new AdPlacement(activity, container, format, prefs, placement, networks, weights, total);
        showFromNetworks(ap, prefs);
        return ap;
    }

    /**
     * Shows only a READY interstitial, using the activity from the last loadInterstitial.
     * Otherwise nothing happens, and an ad that is still loading stays for a later call.
     */
    public void showInterstitial() {
        if (!AdConfig.areAdsEnabled(activity)) {
            return;
        }
        if (interstitial != null) {
            log("showing interstitial from " + interstitial.getId());
            log("status=" + interstitial.getStatus());
            if (interstitial.getStatus() == InterstitialNetworkInterface.Status.READY) {
                interstitial.show();
                interstitialsShown++;
                lastInterstitialTime = System.currentTimeMillis();
                incrementImpressionCount(interstitial.getId());
            }
        }
    }

    private void onControlUpdated() {
    }

    public void onActivityChanged(Activity activity) {
    }

    public boolean isEnabled() {
        return false;
    }

    /**
     * An interstitial loaded at an earlier game end is shown now; otherwise one is loaded for the
     * next.
     */
    public void onGameEnded(Activity activity) {
        loadInterstitial(activity);
        showInterstitial();
    }

    /**
     * The ad control may name a page of more apps under "more-apps".
     */
    public boolean hasMoreApps() {
        return getSetting("more-apps", null) != null;
    }

    /**
     * Call only when hasMoreApps is true; the stored value is parsed as the URI to view.
     */
    public void showMoreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getSetting("more-apps", null))));
    }

    public AdPlacement createBanner(Activity activity, LinearLayout container, String placement) {
        return showAd(activity, container, placement);
    }

    public void destroyBanner(AdPlacement placement) {
        destroyAdView(placement);
    }
}
