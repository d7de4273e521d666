package com.qualezo.fotome;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vmax.android.ads.api.AdContainer;
import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.common.VmaxAdListener;
import com.vmax.android.ads.exception.VmaxAdError;

/**
 * Holds the photo that CameraPreview hands to ThemeChoose, and the banner ad that ThemeChoose
 * shows on its share page.
 */
public class App extends Application {
    private Bitmap baseImage;
    private VmaxAdView banner;
    /** True once a banner has been cached and can be put on screen. */
    private boolean iklanStatus = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AdContainer.getInstance().initialize(this);
    }

    public Bitmap getBaseImage() {
        return baseImage;
    }

    public void setBaseImage(Bitmap image) {
        baseImage = image;
    }

    public boolean getIklanStatus() {
        return iklanStatus;
    }

    /**
     * Starts caching a banner; getIklanStatus turns true when it is ready.
     */
    public void initAd() {
        banner = AdContainer.getInstance().getAdView("YOUR_VMAX_BANNER_ADSPOT_ID");
        banner.setAdListener(new VmaxAdListener() {
            @Override
            public void onAdError(VmaxAdError error) {
                iklanStatus = false;
            }

            @Override
            public void onAdReady(VmaxAdView adView) {
                iklanStatus = true;
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdMediaEnd(boolean isMediaCompleted, long reward) {
            }
        });
        banner.cacheAd();
    }

    /**
     * Puts the banner into the given holder.
     */
    public void loadAd(FrameLayout holder) {
        removeAd();
        holder.addView(banner);
    }

    /**
     * Takes the banner out of the holder it is in.
     */
    public void removeAd() {
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
