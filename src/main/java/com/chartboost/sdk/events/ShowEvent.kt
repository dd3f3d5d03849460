package com.chartboost.sdk.events

import com.chartboost.sdk.ads.Ad

/**
 * The ad that a show was asked for, and the id of the unit shown, if any.
 */
class ShowEvent(
    val adID: String?,
    val ad: Ad,
)
