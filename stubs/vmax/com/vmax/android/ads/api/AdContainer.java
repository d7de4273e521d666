/*
 * Stand-in for the VMax ad SDK's AdContainer (not available here): keeps one ad view per ad spot
 * id. No network and no ad content.
 */
package com.vmax.android.ads.api;

import android.content.Context;
import android.content.MutableContextWrapper;

import java.util.HashMap;

public class AdContainer {
    private static final AdContainer instance = new AdContainer();
    private final HashMap<String, VmaxAdView> adViews = new HashMap<>();
    private Context context;

    public static AdContainer getInstance() {
        return instance;
    }

    /** Gives the context that the ad views are made with; drops the views of an earlier one. */
    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext();
        adViews.clear();
    }

    /** The ad view of that spot, already cached, so it is ready to show. */
    public synchronized VmaxAdView getAdView(String adSpotId) {
        VmaxAdView adView = adViews.get(adSpotId);
        if (adView == null) {
            adView = new VmaxAdView(new MutableContextWrapper(context));
            adView.cacheAd();
            adViews.put(adSpotId, adView);
        }
        return adView;
    }
}
