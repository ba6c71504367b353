package com.selrivio.inappmarket.ads

/**
 * The Ad formats currently supported by the IAM SDK.
 */
enum class AdType {
  BANNER,
  INTERSTITIAL,
  REWARD,
  APP_OPEN,
  NATIVE
}
