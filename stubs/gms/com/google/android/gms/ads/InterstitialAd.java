/*
 * Stand-in for Google's ads library, which no registry here serves: an interstitial that never
 * loads, so it is never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Never true, unlike the library.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
