/*
 * Robolectric tests of AdsManager.loadInterstitial. Every network must settle once with an ad
 * whose show() displays the network's interstitial. A null context, an empty id or a null network
 * must fail. A failed load must fail, and a later failure of an already loaded ad must change
 * nothing. load() subscribes and then idles the main looper, so callbacks posted there have run
 * before any assertion.
 */
package ads;

import android.content.Context;
import android.os.Looper;

import org.cylatec.promise.impl.AbstractPromise3;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** What the caller received: each outcome in turn, the ad when one was loaded. */
    private static class Outcome implements AbstractPromise3.Callback<InterstitialAd, Void> {
        /**
         * Keeping every outcome in order is what lets a test see a second, late outcome.
         */
        final List<String> received = new ArrayList<>();
        InterstitialAd ad;

        @Override
        public void onSuccess(InterstitialAd result) {
            received.add("ad");
            ad = result;
        }

        @Override
        public void onFailure(Void reason) {
            received.add("failure");
        }
    }

    private static Outcome load(Context context, String id, AdsManager.AdsNet net) {
        Outcome outcome = new Outcome();
        AdsManager.loadInterstitial(context, id, net).then(outcome);
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    @Test
    public void eachNetworkResolvesToAnAdThatShows() {
        for (AdsManager.AdsNet net : AdsManager.AdsNet.values()) {
            Outcome outcome = load(context, "ad-unit", net);
            // The network name in each message shows which network broke the loop.
            assertEquals(net.name(), Arrays.asList("ad"), outcome.received);
            outcome.ad.show();
            boolean shown = net == AdsManager.AdsNet.Admob
                    ? ((com.google.android.gms.ads.InterstitialAd) outcome.ad.object).isShown()
                    : ((com.facebook.ads.InterstitialAd) outcome.ad.object).isShown();
            assertTrue(net.name(), shown);
        }
    }

    @Test
    public void aMissingContextAnEmptyIdOrNoNetworkFailAtOnce() {
        assertEquals(Arrays.asList("failure"), load(null, "ad-unit", AdsManager.AdsNet.Admob).received);
        assertEquals(Arrays.asList("failure"), load(context, "", AdsManager.AdsNet.Fan).received);
        assertEquals(Arrays.asList("failure"), load(context, "ad-unit", null).received);
    }

    @Test
    public void aFailedLoadFailsAndALateSecondOutcomeChangesNothing() {
        // Makes the next Admob load fail, so the promise must settle with one failure.
        com.google.android.gms.ads.InterstitialAd.failNextLoad();
        assertEquals(Arrays.asList("failure"), load(context, "ad-unit", AdsManager.AdsNet.Admob).received);

        Outcome outcome = load(context, "ad-unit", AdsManager.AdsNet.FanAdb);
        com.facebook.ads.InterstitialAd fan = (com.facebook.ads.InterstitialAd) outcome.ad.object;
        // Reloads the already resolved ad with a forced failure; since the promise has settled,
        // the outcome must stay a single "ad" and the ad must not show.
        com.facebook.ads.InterstitialAd.failNextLoad();
        fan.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ad"), outcome.received);
        assertFalse(fan.isShown());
    }
}
