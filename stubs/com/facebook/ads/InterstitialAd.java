/*
 * Stand-in for the Audience Network ad SDK: it serves no ad.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    /**
     * loadAd does nothing, so this is always false and the listener never fires.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
