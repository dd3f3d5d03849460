package com.chartboost.sdk.events

import com.chartboost.sdk.ads.Ad

/**
 * The ad that a cache was asked for, and the id of the unit that loaded, if any.
 */
class CacheEvent(
    val adID: String?,
    val ad: Ad,
)
