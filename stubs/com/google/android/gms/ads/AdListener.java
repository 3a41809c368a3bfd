/*
 * Stand-in for the Google Mobile Ads SDK: it serves no ad.
 */
package com.google.android.gms.ads;

/**
 * It lacks the SDK's onAdFailedToLoad and other callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
