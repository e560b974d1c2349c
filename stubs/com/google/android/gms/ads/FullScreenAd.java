// Part of the stand-in for the Google Mobile Ads SDK: what its full-screen ads (InterstitialAd,
// RewardedAd, RewardedInterstitialAd) share. Nothing is fetched or shown; like the real SDK, results
// arrive later on the main thread (AdManager sets the callback of a shown ad only after show and its
// reload have returned).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private FullScreenContentCallback mFullScreenContentCallback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mFullScreenContentCallback = callback;
    }

    /** Runs the answer later on the main thread. */
    protected static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Reports the ad shown, the reward earned (where a listener is given), then the ad dismissed. */
    protected void present(final OnUserEarnedRewardListener listener) {
        later(() -> {
            FullScreenContentCallback callback = mFullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (listener != null) {
                listener.onUserEarnedReward(new RewardItem() {
                });
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
