/*
 * Gates interstitial cache and show requests before passing them to the inherited cacheAd and
 * showAd. Caching checks only that the configuration for the ad's location is valid; showing
 * checks that and then whether an ad is cached. A failed check posts an error to the caller's
 * callback through uiHandler and returns. Only the configuration failure also records a tracking
 * event. Unlike the banner controller, there is no enabled switch to consult.
 */
package com.chartboost.sdk.impl

import android.os.Build
import android.os.Handler
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

internal class InterstitialAdController(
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
    // Only the handler is kept as a field; the other constructor arguments are used only by the
    // base class.
    private val uiHandler: Handler = uiHandler

    fun cache(
        ad: Interstitial,
        callback: InterstitialCallback,
    ) {
        // A null location sends plain caching through the same configuration check as
        // cacheAtLocation.
        cacheAtLocation(ad, callback, null)
    }

    fun showIfReady(
        ad: Interstitial,
        callback: InterstitialCallback,
    ) {
        // The failure callback runs later on the handler's thread, while trackEvent runs
        // immediately on the caller's thread.
        if (isInvalidConfiguration(ad.location)) {
            uiHandler.post {
                onShowSessionNotStarted(callback, ad)
            }

            trackEvent(
                TrackingEventName.Show.FINISH_FAILURE,
                "Invalid configuration. Check logs for more details.",
                AdType.Interstitial.name,
                ad.location,
            )
            return
        }
        // A missing cached ad produces NO_CACHED_AD with no tracking event.
        if (!isAdCached()) {
            uiHandler.post {
                onShowNoCachedAd(callback, ad)
            }
            return
        }
        showAd(ad, callback)
    }

    fun cacheAtLocation(
        ad: Interstitial,
        callback: InterstitialCallback,
        location: String?,
    ) {
        if (isInvalidConfiguration(ad.location)) {
            uiHandler.post {
                onCacheSessionNotStarted(callback, ad)
            }
            trackEvent(
                TrackingEventName.Cache.FINISH_FAILURE,
                "Invalid configuration. Check logs for more details.",
                AdType.Interstitial.name,
                ad.location,
            )
            return
        }
        // Both ad.location, which was validated above, and the separately passed location go to
        // cacheAd.
        cacheAd(ad.location, ad, callback, location)
    }

    // Each reporter builds the event from null as its first argument plus the ad, and pairs it
    // with a fixed error code.
    companion object {
        private fun onCacheSessionNotStarted(
            callback: InterstitialCallback,
            ad: Interstitial,
        ) {
            callback.onAdLoaded(
                CacheEvent(null, ad),
                CacheError(CacheError.Code.SESSION_NOT_STARTED),
            )
        }

        private fun onShowSessionNotStarted(
            callback: InterstitialCallback,
            ad: Interstitial,
        ) {
            callback.onAdShown(ShowEvent(null, ad), ShowError(ShowError.Code.SESSION_NOT_STARTED))
        }

        private fun onShowNoCachedAd(
            callback: InterstitialCallback,
            ad: Interstitial,
        ) {
            callback.onAdShown(ShowEvent(null, ad), ShowError(ShowError.Code.NO_CACHED_AD))
        }
    }
}
