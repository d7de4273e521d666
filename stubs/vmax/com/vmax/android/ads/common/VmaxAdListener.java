/*
 * Stand-in for the VMax ad SDK's VmaxAdListener (not available here).
 */
package com.vmax.android.ads.common;

import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.exception.VmaxAdError;

public interface VmaxAdListener {
    void onAdError(VmaxAdError error);

    void onAdReady(VmaxAdView adView);

    void onAdClose();

    void onAdMediaEnd(boolean isMediaCompleted, long reward);
}
