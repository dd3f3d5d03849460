/*
 * Gates rewarded-ad cache and show requests before handing them to the inherited cacheAd and
 * showAd. Both paths first validate the configuration for the ad's location. On failure they post
 * a SESSION_NOT_STARTED error to the callback through uiHandler and record a FINISH_FAILURE
 * tracking event. Showing also requires a cached ad and otherwise posts NO_CACHED_AD without
 * tracking. The control flow matches the interstitial controller and differs only in the ad,
 * callback and AdType it uses.
 */
package com.chartboost.sdk.impl

import android.os.Build
import android.os.Handler
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

internal class RewardedAdController(
    adUnitLoader: AdUnitLoader,
    adUnitRenderer: AdUnitRenderer,
    uiHandler: Handler,
    sdkConfig: AtomicReference<SdkConfiguration>,
    backgroundExecutorService: ScheduledExecutorService,
    adApiCallbackSender: AdApiCallbackSender,
    session: Session,
    base64Wrapper: Base64Wrapper,
    eventTracker: EventTracker,
    androidVersion: () -> Int = { Build.VERSION.SDK_INT },
) : BaseAdController(
        adUnitLoader,
        adUnitRenderer,
        sdkConfig,
        backgroundExecutorService,
        adApiCallbackSender,
        session,
        base64Wrapper,
        eventTracker,
        androidVersion,
    ) {
    // The handler is the only dependency stored here; everything else is passed straight to the
    // base class.
    private val uiHandler: Handler = uiHandler

    fun cache(
        ad: Rewarded,
        callback: RewardedCallback,
    ) {
        // This never displays anything directly. It takes the cacheAtLocation path with a null
        // location, which checks configuration and then only caches.
        cacheAtLocation(ad, callback, null)
    }

    fun showIfReady(
        ad: Rewarded,
        callback: RewardedCallback,
    ) {
        // Configuration is checked before cache state, so an invalid setup reports
        // SESSION_NOT_STARTED even when an ad is cached.
        if (isInvalidConfiguration(ad.location)) {
            uiHandler.post {
                onShowSessionNotStarted(callback, ad)
            }

            // The event is tagged with the Rewarded type name and the ad's location, and it runs
            // without waiting for the posted callback.
            trackEvent(
                TrackingEventName.Show.FINISH_FAILURE,
                "Invalid configuration. Check logs for more details.",
                AdType.Rewarded.name,
                ad.location,
            )
            return
        }
        if (!isAdCached()) {
            uiHandler.post {
                onShowNoCachedAd(callback, ad)
            }
            return
        }
        showAd(ad, callback)
    }

    fun cacheAtLocation(
        ad: Rewarded,
        callback: RewardedCallback,
        location: String?,
    ) {
        if (isInvalidConfiguration(ad.location)) {
            uiHandler.post {
                onCacheSessionNotStarted(callback, ad)
            }
            trackEvent(
                TrackingEventName.Cache.FINISH_FAILURE,
                "Invalid configuration. Check logs for more details.",
                AdType.Rewarded.name,
                ad.location,
            )
            return
        }
        // The validated ad.location and the caller's location argument are passed to cacheAd side
        // by side.
        cacheAd(ad.location, ad, callback, location)
    }

    // These reporters only call the callback. Every caller posts them to uiHandler, so they never
    // run on the calling thread's current stack.
    companion object {
        private fun onShowNoCachedAd(
            callback: RewardedCallback,
            ad: Rewarded,
        ) {
            callback.onAdShown(ShowEvent(null, ad), ShowError(ShowError.Code.NO_CACHED_AD))
        }

        private fun onCacheSessionNotStarted(
            callback: RewardedCallback,
            ad: Rewarded,
        ) {
            callback.onAdLoaded(
                CacheEvent(null, ad),
                CacheError(CacheError.Code.SESSION_NOT_STARTED),
            )
        }

        private fun onShowSessionNotStarted(
            callback: RewardedCallback,
            ad: Rewarded,
        ) {
            callback.onAdShown(ShowEvent(null, ad), ShowError(ShowError.Code.SESSION_NOT_STARTED))
        }
    }
}
