package ads;

import android.content.Context;

/**
 * Entry point of the ads library: names the ad networks and starts the load of an interstitial.
 */
public class AdsManager {

    public enum AdsNet {Admob, Fan, FanAdb}

    /**
     * Starts loading an interstitial from the given network. The returned promise settles once:
     * with the ad to show(), or with a failure.
     */
    public static LoadInterAds loadInterstitial(Context context, String idAds, AdsNet adsNet) {
        return new LoadInterAds(context, idAds, adsNet);
    }
}
