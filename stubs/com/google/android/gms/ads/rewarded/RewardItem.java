// Stand-in for the Google Mobile Ads SDK's RewardItem: carries nothing.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
