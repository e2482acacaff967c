/*
 * Stand-in for Google's ads library, which no registry here serves: the callbacks of an ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
