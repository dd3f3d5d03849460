package com.chartboost.sdk.impl

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

/**
 * The parts that a controller takes, joined as the README's example joins them.
 */
internal class TestParts(
    endpoint: String,
    sessionStarted: Boolean = true,
) {
    /**
     * Callbacks post to the main looper, which Robolectric holds until settle idles it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val session = Session()
    /**
     * A single thread runs tasks in order, so an empty task submitted after a load finishes only
     * after that load has.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    /**
     * Banners start enabled. Tests replace or clear this shared reference.
     */
    val sdkConfig = AtomicReference(SdkConfiguration(SdkConfiguration.BannerConfig(true)))
    val loader = AdUnitLoader(endpoint)
    private val renderer = AdUnitRenderer(RuntimeEnvironment.getApplication())

    init {
        if (sessionStarted) session.start()
    }

    // Every controller takes the same parts in the same order, so one call builds any of them.
    fun <T> controller(
        create: (
            AdUnitLoader,
            AdUnitRenderer,
            Handler,
            AtomicReference<SdkConfiguration>,
            ScheduledExecutorService,
            AdApiCallbackSender,
            Session,
            Base64Wrapper,
            EventTracker,
            () -> Int,
        ) -> T,
        androidVersion: () -> Int = { Build.VERSION_CODES.VANILLA_ICE_CREAM },
    ): T =
        create(
            loader,
            renderer,
            handler,
            sdkConfig,
            executor,
            AdApiCallbackSender(handler),
            session,
            Base64Wrapper(),
            EventTracker(),
            androidVersion,
        )

    // Waits for the background load, then runs the callbacks posted to the UI thread.
    fun settle() {
        // This waits only for loads already queued. Work queued by callbacks is not awaited.
        executor.submit {}.get()
        // The order matters, because callbacks are posted only once the load ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Keeps the last result that each callback method was given.
 */
internal class RecordingCallback :
    InterstitialCallback,
    RewardedCallback,
    BannerCallback {
    var loaded: Pair<CacheEvent, CacheError?>? = null
    var shown: Pair<ShowEvent, ShowError?>? = null

    override fun onAdLoaded(
        event: CacheEvent,
        error: CacheError?,
    ) {
        loaded = event to error
    }

    override fun onAdShown(
        event: ShowEvent,
        error: ShowError?,
    ) {
        shown = event to error
    }
}
