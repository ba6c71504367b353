package com.selrivio.inappmarket.ads

// The common type of the SDK's banner, interstitial and rewarded ads
interface Ad
