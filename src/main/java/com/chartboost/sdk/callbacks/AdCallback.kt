package com.chartboost.sdk.callbacks

import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent

/**
 * Told on the UI thread how caching and showing an ad ended; a null error means success.
 */
interface AdCallback {
    /**
     * On failure the event still names the ad, but its adID is null.
     */
    fun onAdLoaded(
        event: CacheEvent,
        error: CacheError?,
    )

    fun onAdShown(
        event: ShowEvent,
        error: ShowError?,
    )
}
