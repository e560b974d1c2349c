// Stand-in for the Google Mobile Ads SDK's AdListener: every method does nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
