/*
 * Drives BannerAdController against AdServerStub through one TestParts. The tests expect a banner
 * to cache and then render into its own view, and a disabled banner setting or an unstarted
 * session to give error codes. They also expect releasing resources to leave nothing to show, and
 * the controller to turn dp sizes into pixel layout params. settle follows every call that loads
 * or posts, so the background load and the UI-thread callbacks have finished before the asserts
 * read them.
 */
package com.chartboost.sdk.impl

import adserver.AdServerStub
import android.view.Gravity
import android.webkit.WebView
import android.widget.FrameLayout
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.ShowError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BannerAdControllerTest {
    private val server = AdServerStub()
    /**
     * By default the session is started and the banner setting is on.
     */
    private val parts = TestParts(server.endpoint)
    private val controller = parts.controller(::BannerAdController)
    /**
     * The layout test depends on these 320 by 50 dp sizes.
     */
    private val banner = Banner(RuntimeEnvironment.getApplication(), "main", 320, 50)
    private val callback = RecordingCallback()

    @After
    fun stopServer() {
        server.close()
    }

    /**
     * Settling between cache and show ensures the load has stored a unit before showIfReady reads
     * it.
     */
    private fun cacheAndShow() {
        controller.cache(banner, callback)
        parts.settle()
        controller.showIfReady(banner, callback)
        parts.settle()
    }

    @Test
    fun bannerIsCachedThenShownInItsView() {
        cacheAndShow()

        assertNull(callback.loaded?.second)
        assertNotNull(callback.shown?.first?.adID)
        assertNull(callback.shown?.second)
        // The WebView is the banner's only child; the stub writes the request query into its page,
        // so location main gives this text.
        val webView = banner.getChildAt(0) as WebView
        assertEquals(
            "<html><body>Ad for location=main</body></html>",
            shadowOf(webView).lastLoadDataWithBaseURL.data,
        )
    }

    @Test
    fun disabledBannerIsNeitherCachedNorShown() {
        // With the setting off, caching is expected to fail with BANNER_DISABLED and store nothing
        // in the loader.
        val disabled = SdkConfiguration(SdkConfiguration.BannerConfig(false))
        parts.sdkConfig.set(disabled)
        controller.cache(banner, callback)
        parts.settle()
        assertEquals(CacheError.Code.BANNER_DISABLED, callback.loaded?.second?.code)
        assertNull(parts.loader.adUnit)

        // A config with no banner setting counts as enabled, so this cache stores a unit; turning
        // the setting off afterwards checks that show refuses even when a unit is kept.
        parts.sdkConfig.set(SdkConfiguration(null))
        controller.cache(banner, callback)
        parts.settle()
        parts.sdkConfig.set(disabled)
        controller.showIfReady(banner, callback)
        parts.settle()

        assertTrue(controller.isAdCached())
        assertEquals(ShowError.Code.BANNER_DISABLED, callback.shown?.second?.code)
        assertEquals(0, banner.childCount)
    }

    @Test
    fun cacheWithSessionNotStartedGivesSessionNotStarted() {
        // This is a second set of parts whose session never starts; it still uses the same server.
        val notStarted = TestParts(server.endpoint, sessionStarted = false)
        notStarted.controller(::BannerAdController).cache(banner, callback)
        notStarted.settle()

        assertEquals(CacheError.Code.SESSION_NOT_STARTED, callback.loaded?.second?.code)
    }

    @Test
    fun releaseResourcesEmptiesTheBanner() {
        cacheAndShow()

        // After release, the banner's WebView is expected to be gone and the kept unit cleared, so
        // show reports NO_CACHED_AD.
        controller.releaseResources()
        controller.showIfReady(banner, callback)
        parts.settle()

        assertEquals(0, banner.childCount)
        assertEquals(ShowError.Code.NO_CACHED_AD, callback.shown?.second?.code)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun layoutParamsAreSizedFromDpKeepingGravity() {
        // At xhdpi density 2, 320 by 50 dp gives 640 by 100 pixels; a banner with no params yet
        // gets CENTER_HORIZONTAL gravity.
        controller.applyLayoutParams(banner)
        assertEquals(640, banner.layoutParams.width)
        assertEquals(100, banner.layoutParams.height)
        assertEquals(
            Gravity.CENTER_HORIZONTAL,
            (banner.layoutParams as FrameLayout.LayoutParams).gravity,
        )

        // Params that already exist with BOTTOM gravity get new sizes but keep their gravity.
        val placed = Banner(RuntimeEnvironment.getApplication(), "main", 320, 50)
        placed.layoutParams = FrameLayout.LayoutParams(0, 0, Gravity.BOTTOM)
        controller.applyLayoutParams(placed)
        assertEquals(640, placed.layoutParams.width)
        assertEquals(Gravity.BOTTOM, (placed.layoutParams as FrameLayout.LayoutParams).gravity)
    }

    @Test
    fun bannerIsEnabledUnlessTheSettingIsOff() {
        // Only an explicit false turns banners off; a null config and a missing setting both count
        // as enabled.
        parts.sdkConfig.set(null)
        assertTrue(controller.isBannerEnabled)
        parts.sdkConfig.set(SdkConfiguration(null))
        assertTrue(controller.isBannerEnabled)
        parts.sdkConfig.set(SdkConfiguration(SdkConfiguration.BannerConfig(false)))
        assertFalse(controller.isBannerEnabled)
    }
}
