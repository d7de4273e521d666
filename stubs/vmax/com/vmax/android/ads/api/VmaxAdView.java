/*
 * Stand-in for the VMax ad SDK's VmaxAdView (not available here): an empty view whose state moves
 * from ready (cacheAd) to used up (showAd), telling its listener. No network and no ad content.
 */
package com.vmax.android.ads.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.vmax.android.ads.common.VmaxAdListener;

public class VmaxAdView extends FrameLayout {
    public enum AdState {
        STATE_AD_NOT_REQUESTED,
        STATE_AD_READY
    }

    private AdState adState = AdState.STATE_AD_NOT_REQUESTED;
    private VmaxAdListener adListener;

    public VmaxAdView(Context context) {
        super(context);
    }

    public void setAdListener(VmaxAdListener listener) {
        adListener = listener;
    }

    public AdState getAdState() {
        return adState;
    }

    public void cacheAd() {
        adState = AdState.STATE_AD_READY;
        if (adListener != null) {
            adListener.onAdReady(this);
        }
    }

    /** Shows the cached ad, which is then used up; the stand-in closes it at once. */
    public void showAd() {
        if (adState != AdState.STATE_AD_READY) {
            return;
        }
        adState = AdState.STATE_AD_NOT_REQUESTED;
        if (adListener != null) {
            adListener.onAdClose();
        }
    }
}
