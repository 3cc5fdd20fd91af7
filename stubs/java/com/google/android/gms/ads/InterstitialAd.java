package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' interstitial (play-services-ads is not served for this era): no
 * ad network is reached. A load is reported on the main thread as loaded, or as failed when
 * failNextLoad() was called before it; show() only records that it was called.
 */
public class InterstitialAd {
    private static boolean failNextLoad;

    private AdListener adListener;
    private boolean shown;

    public InterstitialAd(Context context) {
    }

    public static void failNextLoad() {
        failNextLoad = true;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean fail = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (fail) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    adListener.onAdLoaded();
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
