package com.chartboost.sdk.impl

import android.util.Log

/**
 * Records tracked events, one line each in the Android log.
 */
internal class EventTracker {
    fun track(
        name: String,
        message: String,
        adType: String,
        location: String,
    ) {
        // Tests find these lines by the EventTracker tag and a leading event name.
        Log.i("EventTracker", "$name $adType $location: $message")
    }
}
