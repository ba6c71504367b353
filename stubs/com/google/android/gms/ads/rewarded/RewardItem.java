// Stand-in for Google Mobile Ads' RewardItem (play-services-ads): the reward a shown rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
