// Stand-in for the ad service's SDK, which is not to be had here: no ad network answers.
package com.facebook.ads;

/**
 * Only the 50-dp banner exists here; the SDK also offers 90 and 250 heights.
 */
public enum AdSize {
    BANNER_HEIGHT_50(50);

    private final int height;

    AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
