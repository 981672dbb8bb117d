/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
 * served here; no ad service runs here either. With RewardedAd, RewardedAdLoadCallback,
 * OnUserEarnedRewardListener and RewardItem it lets MyRewardedAd load and show a rewarded ad:
 * the ad loads at once, and showing it grants its reward.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
