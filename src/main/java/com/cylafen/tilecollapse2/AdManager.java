/*
 * Wraps the Google Mobile Ads SDK so that one interstitial, one rewarded and one rewarded
 * interstitial ad are each kept loaded and can be shown on request. initialize starts the SDK and,
 * once it reports completion, loads all three formats. Each show method displays the cached ad if
 * one is present and then starts loading a replacement right away. The ad objects and the public
 * loaded flags are fields that the SDK load and full-screen callbacks update asynchronously, so
 * callers should read a flag or a null check as the state at that moment only. setTestAds must run
 * before initialize, because every load reads the unit ID fields at request time.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * Holds at most one cached ad per format; each load callback replaces the cached reference on
 * success and sets it to null on failure.
 */
public class AdManager {

    /**
     * Null until an interstitial load succeeds, and reset to null when a load or a show fails.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAd;
    private RewardedInterstitialAd rewardedInterstitialAd;
    public String appPubId = "YOUR_ADMOB_APP_ID";
    public String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    public String rewardedInterstitialAdUnitId = "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID";
    public boolean testAds = false;
    /**
     * Set to false at the start of each interstitial load and to true only in its onAdLoaded, so
     * it reads false while a request is in flight.
     */
    public boolean adLoaded = false;
    public boolean rewardedAdLoaded = false;
    public boolean rewardedInterstitialAdLoaded = false;
    /**
     * Set to true when a rewarded ad reaches full screen; nothing in this class sets it back to
     * false.
     */
    public boolean mVideoStarted = false;
    String TAG = "AdManager";

    /**
     * Passing true swaps all three unit IDs and sets testAds; passing false changes nothing, so
     * any IDs already swapped stay in place.
     */
    public void setTestAds(boolean testAds) {
        Log.i("ads","setTestAds "+testAds);
        if (testAds){
            interstitialAdUnitId = "ca-app-pub-3940256099942544/5224354917";
            rewardedAdUnitId = "ca-app-pub-3940256099942544/5224354917";
            rewardedInterstitialAdUnitId = "ca-app-pub-3940256099942544/5354046379";
            this.testAds = true;
        }
    }

    /**
     * The three loads run inside the completion listener, so no ad request is made before the SDK
     * has finished initializing.
     */
    public void initialize(final Activity activity) {
        Log.i("ads","initialese "+testAds);
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadInterstitial(activity);
                loadRewarded(activity);
                loadRewardedInterstitialAd(activity);
            }
        });
    }

    /**
     * Each call sends a new request, and a later success overwrites mRewardedAd. On failure the
     * reference is cleared but rewardedAdLoaded is left as it was.
     */
    public void loadRewarded(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(activity, rewardedAdUnitId, adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "Rewarded onAdFailedToLoad "+loadAdError.toString());
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        rewardedAdLoaded = true;
                        Log.d(TAG, "RewardedAd was loaded.");

                        // The callback installed here only logs events and records mVideoStarted.
                        // Unlike the other two formats, dismissal does not trigger a reload,
                        // because showRewardedAd already reloads.
                        if (mRewardedAd != null) {
                            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    Log.d(TAG, "Ad was clicked.");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    Log.d(TAG, "Ad dismissed fullscreen content.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.e(TAG, "Ad failed to show fullscreen content.");
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Log.d(TAG, "Ad recorded an impression.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    mVideoStarted = true;
                                    // Called when ad is shown.
                                    Log.d(TAG, "Ad showed fullscreen content.");
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Shows the cached ad, clears rewardedAdLoaded and requests the next ad in one step.
     * mRewardedAd keeps the shown ad until the new request's callback overwrites it.
     */
    public void showRewardedAd(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListender) {
        Log.d(TAG, "showRewardedAd");
        if (mRewardedAd != null) {
            Log.d(TAG, "showRewardedAd Show");
            mRewardedAd.show(activity, onUserEarnedRewardListender);
            rewardedAdLoaded = false;
            loadRewarded(activity);
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Works like showRewardedAd for the rewarded interstitial format, with the same show, clear
     * flag and reload order.
     */
    public void showRewardedInterstitialAd(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListender) {
        Log.d(TAG, "showRewardedInterstitialAd");
        if (rewardedInterstitialAd != null) {
            Log.d(TAG, "showRewardedInterstitialAd Show");
            rewardedInterstitialAd.show(activity, onUserEarnedRewardListender);
            rewardedInterstitialAdLoaded = false;
            loadRewardedInterstitialAd(activity);
        } else {
            Log.d(TAG, "The showRewardedInterstitialAd ad wasn't ready yet.");
        }
    }

    /**
     * If no ad is cached this only logs. Otherwise the reload starts right after show, and the
     * dismissal callback installed by loadInterstitial starts another one, so a shown and
     * dismissed ad can lead to two load requests.
     */
    public void showInterstitialAd(Activity activity) {
        if (mInterstitialAd != null) {
            Log.d(TAG, "showInterstitialAd show");
            mInterstitialAd.show(activity);
            loadInterstitial(activity); // reload new ad
        } else {
            Log.d(TAG, "showInterstitialAd not loaded yet");
        }
    }

    /**
     * The context is captured by the full-screen callback below so that it can start the next load
     * itself after the ad is dismissed.
     */
    public void loadInterstitial(Context context) {
        adLoaded = false;
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.d(TAG, "loadInterstitial");
        InterstitialAd.load(context, interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Log.i(TAG, "onAdLoaded");
                        mInterstitialAd = interstitialAd;
                        adLoaded = true;
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            // Reloading on dismissal keeps an interstitial ready for the next
                            // showInterstitialAd call.
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Code to be invoked when the ad dismissed fullscreen content.
                                loadInterstitial(context);
                            }

                            // Clearing the reference makes showInterstitialAd a logging no-op
                            // until a later load succeeds.
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Code to be invoked when the ad failed to show fullscreen content.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                // Code to be invoked when an impression is recorded for an ad.
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                            }

                            @Override
                            public void onAdClicked() {
                                // Code to be invoked when the user clicks on an ad.
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, " InterstitialonAdFailedToLoad "+loadAdError.toString());
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Replaces the callback that loadInterstitial installed, so the reload on dismissal and the
     * reset on a failed show no longer apply to the current ad. The next successful load installs
     * the internal callback again. If no ad is cached the call is ignored.
     */
    public void setCallBack(FullScreenContentCallback callBack) {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(callBack);
        }
    }

    /**
     * Has the same structure as loadInterstitial, but it does not clear
     * rewardedInterstitialAdLoaded before the request, so the flag stays true from an earlier load
     * until a show clears it.
     */
    public void loadRewardedInterstitialAd(Context context) {
        RewardedInterstitialAd.load(context, rewardedInterstitialAdUnitId,
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        Log.i(TAG, "RewardedInterstitialAd onAdLoaded");
                        rewardedInterstitialAdLoaded = true;
                        rewardedInterstitialAd = ad;
                        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            // Reloads on dismissal, so after a shown ad is dismissed both this
                            // callback and showRewardedInterstitialAd will have started a load.
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Code to be invoked when the ad dismissed fullscreen content.
                                loadRewardedInterstitialAd(context);
                            }

                            // A failed show drops the reference, and showRewardedInterstitialAd
                            // then only logs until a new ad loads.
                            @Override
                            public void onAdFailedToShowFullScreenContent(final AdError adError) {
                                // Code to be invoked when the ad failed to show fullscreen content.
                                rewardedInterstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                // Code to be invoked when an impression is recorded for an ad.
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                            }

                            @Override
                            public void onAdClicked() {
                                // Code to be invoked when the user clicks on an ad.
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Code to be invoked when the rewarded ad failed to load
                        Log.d(TAG, "RewardedInterstitialonAdFailedToLoad "+loadAdError.toString());
                        rewardedInterstitialAd = null;
                    }
                });
    }

    /**
     * Like setCallBack, this replaces the internal callback on the currently cached ad only, and
     * it does nothing when no ad is cached.
     */
    public void setRewardedInterstitialCallBack(FullScreenContentCallback callBack) {
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.setFullScreenContentCallback(callBack);
        }
    }

}
