/* Stand-in for the Mobile Ads SDK's load callback of rewarded ads (see AdRequest). */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }
}
