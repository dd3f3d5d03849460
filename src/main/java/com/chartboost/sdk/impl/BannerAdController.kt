/*
 * Gates banner cache and show requests before handing them to the cacheAd and showAd logic
 * inherited from BaseAdController. Each request first checks the configuration for the ad's
 * location, then the banner switch read from the shared SdkConfiguration reference, and for
 * showing also whether an ad is cached. The first check that fails posts an error to the caller's
 * callback through uiHandler and stops the request. Only the configuration failure also records a
 * tracking event. The controller also converts the banner view's dp size to pixels and can release
 * the renderer's and loader's banner state.
 */
package com.chartboost.sdk.impl

import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.os.Handler
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

internal class BannerAdController(
    adUnitLoader: AdUnitLoader,
    adUnitRenderer: AdUnitRenderer,
    uiHandler: Handler,
    sdkConfig: AtomicReference<SdkConfiguration>,
    backgroundExecutor: ScheduledExecutorService,
    adApiCallbackSender: AdApiCallbackSender,
    session: Session,
    base64Wrapper: Base64Wrapper,
    eventTracker: EventTracker,
    androidVersion: () -> Int = { Build.VERSION.SDK_INT },
) : BaseAdController(
        adUnitLoader,
        adUnitRenderer,
        sdkConfig,
        backgroundExecutor,
        adApiCallbackSender,
        session,
        base64Wrapper,
        eventTracker,
        androidVersion,
    ) {
    // These private copies of the constructor arguments give this subclass its own references to
    // the loader, renderer, handler and configuration, which releaseResources and isBannerEnabled
    // use.
    private val adUnitLoader: AdUnitLoader = adUnitLoader
    private val adUnitRenderer: AdUnitRenderer = adUnitRenderer
    private val uiHandler: Handler = uiHandler
    private val sdkConfig: AtomicReference<SdkConfiguration> = sdkConfig

    fun cache(
        ad: Banner,
        callback: BannerCallback,
    ) {
        cacheAtLocation(ad, callback, null)
    }

    fun cacheAtLocation(
        ad: Banner,
        callback: BannerCallback,
        location: String?,
    ) {
        // The check uses ad.location, not the location argument; both are later handed to cacheAd.
        if (isInvalidConfiguration(ad.location)) {
            // The callback is posted to run later on the handler's thread, while trackEvent below
            // runs at once on the calling thread, so the tracking call does not wait for the
            // callback.
            uiHandler.post {
                onCacheSessionNotStarted(callback, ad)
            }
            trackEvent(
                TrackingEventName.Cache.FINISH_FAILURE,
                "Invalid configuration. Check logs for more details.",
                AdType.Banner.name,
                ad.location,
            )
            return
        }

        // A disabled banner reports BANNER_DISABLED without a tracking event, unlike the
        // configuration failure above.
        if (!isBannerEnabled) {
            uiHandler.post {
                onCacheBannerDisabled(callback, ad)
            }
            return
        }
        cacheAd(ad.location, ad, callback, location)
    }

    fun showIfReady(
        ad: Banner,
        callback: BannerCallback,
    ) {
        // Show checks run in a fixed order: configuration, then the banner switch, then cache
        // state. Only the first failure is reported.
        if (isInvalidConfiguration(ad.location)) {
            uiHandler.post {
                onShowSessionNotStarted(callback, ad)
            }

            trackEvent(
                TrackingEventName.Show.FINISH_FAILURE,
                "Invalid configuration. Check logs for more details.",
                AdType.Banner.name,
                ad.location,
            )
            return
        }

        if (!isBannerEnabled) {
            uiHandler.post {
                onShowBannerDisabled(callback, ad)
            }
            return
        }

        // showAd is reached only when all three checks pass; a missing cached ad posts
        // NO_CACHED_AD and records no tracking event.
        if (!isAdCached()) {
            uiHandler.post {
                onShowNoCachedAd(callback, ad)
            }
            return
        }
        showAd(ad, callback)
    }

    fun releaseResources() {
        this.adUnitRenderer.destroyBanner()
        this.adUnitLoader.clearBanner()
    }

    // Sizes the banner view in pixels from its dp dimensions, centered horizontally by default
    fun applyLayoutParams(banner: Banner) {
        // Existing layout params keep their type and gravity; only their width and height are
        // overwritten below.
        if (banner.layoutParams == null) {
            val layoutParams =
                FrameLayout
                    .LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                    )
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            banner.layoutParams = layoutParams
        }
        // Worked example: a 320 x 50 dp banner on a screen with density 2.0 gets 640 x 100 pixels.
        val metrics = banner.resources.displayMetrics
        banner.layoutParams.width =
            dpToPx(
                banner.bannerWidth,
                metrics,
            ).toInt()
        banner.layoutParams.height =
            dpToPx(
                banner.bannerHeight,
                metrics,
            ).toInt()
    }

    // COMPLEX_UNIT_DIP multiplies by metrics.density, and applyLayoutParams truncates the result
    // with toInt, so 50 dp at density 2.625 gives 131.25, which becomes 131 pixels.
    fun dpToPx(
        dp: Int,
        metrics: DisplayMetrics,
    ): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics)

    // These reporters only invoke the callback, passing an event with null as its first argument
    // plus the ad. Callers post them to uiHandler instead of calling them directly.
    companion object {
        private fun onCacheSessionNotStarted(
            callback: BannerCallback,
            ad: Banner,
        ) {
            callback.onAdLoaded(
                CacheEvent(null, ad),
                CacheError(CacheError.Code.SESSION_NOT_STARTED),
            )
        }

        private fun onCacheBannerDisabled(
            callback: BannerCallback,
            ad: Banner,
        ) {
            callback.onAdLoaded(CacheEvent(null, ad), CacheError(CacheError.Code.BANNER_DISABLED))
        }

        private fun onShowSessionNotStarted(
            callback: BannerCallback,
            ad: Banner,
        ) {
            callback.onAdShown(ShowEvent(null, ad), ShowError(ShowError.Code.SESSION_NOT_STARTED))
        }

        private fun onShowBannerDisabled(
            callback: BannerCallback,
            ad: Banner,
        ) {
            callback.onAdShown(ShowEvent(null, ad), ShowError(ShowError.Code.BANNER_DISABLED))
        }

        private fun onShowNoCachedAd(
            callback: BannerCallback,
            ad: Banner,
        ) {
            callback.onAdShown(ShowEvent(null, ad), ShowError(ShowError.Code.NO_CACHED_AD))
        }
    }

    // A successful banner cache triggers no extra work in this controller.
    override fun onCacheSuccess(location: String) {}

    // Banners stay enabled when no configuration or banner setting is present
    val isBannerEnabled: Boolean
        get() = sdkConfig.get()?.bannerConfig?.isEnabled != false
}
