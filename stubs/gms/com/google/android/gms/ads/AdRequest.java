/*
 * Stand-in for Google's ads library, which no registry here serves: an ad request that asks for
 * nothing. It loads and shows no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
