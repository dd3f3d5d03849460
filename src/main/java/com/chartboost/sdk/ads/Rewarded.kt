package com.chartboost.sdk.ads

/**
 * A full-screen ad that rewards the user for watching it.
 */
class Rewarded(
    override val location: String,
) : Ad
