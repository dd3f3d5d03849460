/*
 * Provides the steps that controller subclasses combine: a configuration check, a background load
 * through AdUnitLoader, and a show that renders the kept unit's decoded markup. Each result
 * reaches the caller's callback through AdApiCallbackSender on the UI thread. AdUnitLoader's kept
 * unit is the state that cacheAd, isAdCached and showAd share, so a show renders only what an
 * earlier successful load stored. Subclasses override onCacheSuccess to act after a load succeeds.
 */
package com.chartboost.sdk.impl

import android.os.Build
import android.util.Log
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.callbacks.AdCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ShowEvent
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

/**
 * The flow that all controllers share: checking the configuration, caching an ad unit in the
 * background and showing it.
 */
internal open class BaseAdController(
    private val adUnitLoader: AdUnitLoader,
    private val adUnitRenderer: AdUnitRenderer,
    private val sdkConfig: AtomicReference<SdkConfiguration>,
    private val backgroundExecutorService: ScheduledExecutorService,
    private val adApiCallbackSender: AdApiCallbackSender,
    private val session: Session,
    private val base64Wrapper: Base64Wrapper,
    private val eventTracker: EventTracker,
    private val androidVersion: () -> Int,
) {
    fun isInvalidConfiguration(location: String): Boolean {
        // The checks run in order, and only the first failing one is logged; for example, an
        // unstarted session with a null config logs only the session reason.
        val reason =
            when {
                !session.isStarted -> "the session has not started"
                sdkConfig.get() == null -> "no SDK configuration yet"
                location.isBlank() -> "the location is blank"
                // LOLLIPOP is API 21, so an injected KITKAT (19) fails here.
                androidVersion() < Build.VERSION_CODES.LOLLIPOP -> "Android is older than 21"
                else -> return false
            }
        Log.e("BaseAdController", "Invalid configuration: $reason")
        return true
    }

    fun trackEvent(
        name: String,
        message: String,
        adType: String,
        location: String,
    ) {
        eventTracker.track(name, message, adType, location)
    }

    fun cacheAd(
        location: String,
        ad: Ad,
        callback: AdCallback,
        extra: String?,
    ) {
        // The load blocks on the network, so it runs on the executor; both outcomes are posted
        // back to the UI thread.
        backgroundExecutorService.execute {
            val adUnit = adUnitLoader.load(location, extra)
            if (adUnit == null) {
                val error = CacheError(CacheError.Code.NO_AD_FOUND)
                adApiCallbackSender.send { callback.onAdLoaded(CacheEvent(null, ad), error) }
                return@execute
            }
            // This runs on the background thread, before the success callback is posted.
            onCacheSuccess(location)
            adApiCallbackSender.send { callback.onAdLoaded(CacheEvent(adUnit.id, ad), null) }
        }
    }

    fun isAdCached(): Boolean = adUnitLoader.adUnit != null

    fun showAd(
        ad: Ad,
        callback: AdCallback,
    ) {
        // If no unit is kept, this returns with no callback, so reporting the missing ad is left
        // to the caller.
        val adUnit = adUnitLoader.adUnit ?: return
        // The markup arrives base64-encoded, so it is decoded first; render touches views, so this
        // must run on the UI thread.
        adUnitRenderer.render(ad, base64Wrapper.decode(adUnit.markup))
        adApiCallbackSender.send { callback.onAdShown(ShowEvent(adUnit.id, ad), null) }
    }

    open fun onCacheSuccess(location: String) {}
}
