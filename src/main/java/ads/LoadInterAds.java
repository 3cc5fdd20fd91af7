/*
 * Loads an interstitial ad through the Google or the Facebook SDK and settles a promise with the
 * wrapper. The promise succeeds once the SDK reports the ad loaded. It fails with null on bad
 * input, on a load error or on an unhandled network type. Loading starts inside the constructor.
 * Each settle is guarded by isPending, so a later callback cannot settle the promise a second
 * time.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import org.cylatec.promise.impl.AbstractPromise3;

public class LoadInterAds extends AbstractPromise3<InterstitialAd, Void, Void> {
    private InterstitialAd adsObject;

    LoadInterAds(Context context, String idAds, AdsManager.AdsNet adType) {
        // A null context, an empty id or a null network fails the promise at once, before any SDK
        // object is made.
        if (context == null || TextUtils.isEmpty(idAds) || adType == null) {
            if (isPending()) {
                failure(null);
            }
        } else {
            switch (adType) {
                case Admob:
                    com.google.android.gms.ads.InterstitialAd interstitialAdmob = new com.google.android.gms.ads.InterstitialAd(context);
                    interstitialAdmob.setAdUnitId(idAds);
                    interstitialAdmob.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (isPending()) {
                                success(adsObject);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            if (isPending()) {
                                failure(null);
                            }
                        }
                    });
                    // The wrapper is built before loadAd so that adsObject is already set when the
                    // load callbacks pass it to success.
                    adsObject = new InterstitialAd(interstitialAdmob);
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    interstitialAdmob.loadAd(adRequestBuilder.build());
                    break;
                // Fan and FanAdb take the same Facebook path here.
                case Fan:
                case FanAdb:
                    final com.facebook.ads.InterstitialAd interstitialFan = new com.facebook.ads.InterstitialAd(context, idAds);
                    interstitialFan.setAdListener(new InterstitialAdListener() {
                        // Display, dismiss, click and impression events are ignored; only the load
                        // result settles the promise.
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            if (isPending()) {
                                failure(null);
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            if (isPending()) {
                                success(adsObject);
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    adsObject = new InterstitialAd(interstitialFan);
                    interstitialFan.loadAd();
                    break;
                // Any other network value fails the promise without loading anything.
                default:
                    if (isPending()) {
                        failure(null);
                    }
                    break;
            }
        }

    }
}
