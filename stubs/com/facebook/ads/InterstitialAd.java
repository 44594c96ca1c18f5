// Stand-in for the ad service's SDK, which is not to be had here: no ad network answers, so no
// interstitial ever loads and show() has nothing to show.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    /**
     * Always false here; the SDK reports true once loadAd succeeds.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public boolean show() {
        return false;
    }

    /**
     * The listener is dropped, so none of its callbacks ever fire, unlike the SDK, which reports
     * load, error and display events to it.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }

    public void destroy() {
    }
}
