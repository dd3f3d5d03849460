/*
 * Drives InterstitialAdController and RewardedAdController against AdServerStub through TestParts.
 * The tests cover a full cache-then-show pass for each, showing with nothing cached, a load that
 * fails because the server is closed, and refusals for invalid configuration. A successful show is
 * checked end to end. The intent that the renderer started is replayed into a real AdActivity, and
 * the HTML its WebView loaded is compared with the page the stub built from the request query.
 * settle is called before any assert that reads callback results.
 */
package com.chartboost.sdk.impl

import adserver.AdServerStub
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebView
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.ads.Rewarded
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FullScreenAdControllerTest {
    /**
     * Each test gets a new server on a free loopback port, and stopServer closes it afterwards.
     */
    private val server = AdServerStub()

    @After
    fun stopServer() {
        server.close()
    }

    @Test
    fun interstitialIsCachedThenShown() {
        val parts = TestParts(server.endpoint)
        val controller = parts.controller(::InterstitialAdController)
        val callback = RecordingCallback()

        // Cache and show are given separate Interstitial objects, since the kept unit lives in the
        // loader and not in the ad object.
        controller.cache(Interstitial("main"), callback)
        parts.settle()
        controller.showIfReady(Interstitial("main"), callback)
        parts.settle()

        assertShownFullScreen(callback, "Ad for location=main")
    }

    @Test
    fun rewardedIsCachedThenShown() {
        val parts = TestParts(server.endpoint)
        val controller = parts.controller(::RewardedAdController)
        val callback = RecordingCallback()

        // The extra is appended to the query, so the stub's page names location=main&extra=home.
        controller.cacheAtLocation(Rewarded("main"), callback, "home")
        parts.settle()
        controller.showIfReady(Rewarded("main"), callback)
        parts.settle()

        assertShownFullScreen(callback, "Ad for location=main&extra=home")
    }

    @Test
    fun showIfReadyWithNothingCachedGivesNoCachedAd() {
        val parts = TestParts(server.endpoint)
        val callback = RecordingCallback()

        // A new loader keeps no unit, so the show is expected to report NO_CACHED_AD.
        parts.controller(::RewardedAdController).showIfReady(Rewarded("main"), callback)
        parts.settle()

        assertEquals(ShowError.Code.NO_CACHED_AD, callback.shown?.second?.code)
    }

    @Test
    fun cacheWithServerStoppedGivesNoAdFound() {
        val parts = TestParts(server.endpoint)
        val callback = RecordingCallback()
        // Closing the server first makes the connection fail, so load returns null and the
        // callback gets a null adID with NO_AD_FOUND.
        server.close()

        parts.controller(::InterstitialAdController).cache(Interstitial("main"), callback)
        parts.settle()

        assertNull(callback.loaded?.first?.adID)
        assertEquals(CacheError.Code.NO_AD_FOUND, callback.loaded?.second?.code)
    }

    @Test
    fun invalidConfigurationIsRefusedAndTracked() {
        val configured = TestParts(server.endpoint)
        // KITKAT (19) is below LOLLIPOP (21), so the version check fails even though the session
        // and config are valid.
        val old = configured.controller(::InterstitialAdController) { Build.VERSION_CODES.KITKAT }
        assertTrue(old.isInvalidConfiguration("main"))
        val valid = configured.controller(::InterstitialAdController)
        assertFalse(valid.isInvalidConfiguration("main"))
        // A blank location is refused, and so is a null config reference, each checked on an
        // otherwise valid controller.
        assertTrue(valid.isInvalidConfiguration(" "))
        configured.sdkConfig.set(null)
        assertTrue(valid.isInvalidConfiguration("main"))

        // With the session never started, cache and show are expected to fail for both controller
        // types without loading anything.
        val parts = TestParts(server.endpoint, sessionStarted = false)
        val controller = parts.controller(::InterstitialAdController)
        val callback = RecordingCallback()
        controller.cache(Interstitial("main"), callback)
        // Show is called before settle, because the session refusal does not wait for any load.
        controller.showIfReady(Interstitial("main"), callback)
        val rewarded = RecordingCallback()
        parts.controller(::RewardedAdController).cache(Rewarded("main"), rewarded)
        parts.settle()

        assertEquals(CacheError.Code.SESSION_NOT_STARTED, callback.loaded?.second?.code)
        assertEquals(CacheError.Code.SESSION_NOT_STARTED, rewarded.loaded?.second?.code)
        assertEquals(ShowError.Code.SESSION_NOT_STARTED, callback.shown?.second?.code)
        assertNull(parts.loader.adUnit)
        // EventTracker logs each event starting with its name, so startsWith finds the show
        // failure in the log.
        val tracked = ShadowLog.getLogsForTag("EventTracker").map { it.msg }
        assertTrue(tracked.any { it.startsWith(TrackingEventName.Show.FINISH_FAILURE) })
    }

    private fun assertShownFullScreen(
        callback: RecordingCallback,
        text: String,
    ) {
        // The shown id must equal the loaded id, which shows that the show used the unit the cache
        // stored.
        assertNotNull(callback.loaded?.first?.adID)
        assertNull(callback.loaded?.second)
        assertEquals(callback.loaded?.first?.adID, callback.shown?.first?.adID)
        assertNull(callback.shown?.second)
        // The renderer starts AdActivity from the application context; that recorded intent builds
        // the activity so its WebView can be read.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(AdActivity::class.java, intent).setup().get()
        // setContentView puts the WebView as the first child of the content frame.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val html = shadowOf(content.getChildAt(0) as WebView).lastLoadDataWithBaseURL.data
        assertEquals("<html><body>$text</body></html>", html)
    }
}
