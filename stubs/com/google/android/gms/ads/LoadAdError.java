// Stand-in for the Google Mobile Ads SDK: it loads no ad and shows none.
package com.google.android.gms.ads;

/**
 * The only answer of this stand-in to a load: code 3, no fill.
 */
public class LoadAdError extends AdError {

    public LoadAdError() {
        super(3, "No fill.");
    }
}
