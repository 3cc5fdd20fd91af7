package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network interstitial (the SDK is not served): no ad network
 * is reached. A load is reported on the main thread as loaded, or as an error when failNextLoad()
 * was called before it; show() only records that it was called.
 */
public class InterstitialAd implements Ad {
    private static boolean failNextLoad;

    private InterstitialAdListener adListener;
    private boolean shown;

    public InterstitialAd(Context context, String placementId) {
    }

    public static void failNextLoad() {
        failNextLoad = true;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final boolean fail = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (fail) {
                    adListener.onError(InterstitialAd.this, new AdError());
                } else {
                    adListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }
}
