package com.chartboost.sdk.impl

/**
 * The kinds of ad, named in tracking events.
 */
internal enum class AdType { Interstitial, Rewarded, Banner }
