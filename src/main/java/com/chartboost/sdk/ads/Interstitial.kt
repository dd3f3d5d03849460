package com.chartboost.sdk.ads

/**
 * A full-screen ad.
 */
class Interstitial(
    override val location: String,
) : Ad
