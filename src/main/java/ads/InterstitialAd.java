/*
 * Wraps an interstitial ad from either the Google or the Facebook SDK and shows it; any other
 * object held makes show do nothing.
 */
package ads;

public class InterstitialAd {
    public Object object;

    InterstitialAd(Object obj) {
        this.object = obj;
    }

    public void show() {
        if (object instanceof com.google.android.gms.ads.InterstitialAd)
            ((com.google.android.gms.ads.InterstitialAd) object).show();
        else if (object instanceof com.facebook.ads.InterstitialAd) {
            ((com.facebook.ads.InterstitialAd) object).show();
        }
    }
}
