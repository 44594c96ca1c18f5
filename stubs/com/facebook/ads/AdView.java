// Stand-in for the ad service's SDK, which is not to be had here: an empty banner layout that
// never loads an ad, since no ad network answers.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

    /**
     * Placement ID and size are ignored, whereas the SDK's AdView uses them to request a banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Does nothing, unlike the SDK, which fetches a banner.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
