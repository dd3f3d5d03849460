package com.chartboost.sdk.impl

/**
 * The SDK session; ads are refused until it is started.
 */
internal class Session {
    @Volatile
    var isStarted = false
        private set

    /**
     * isStarted can only become true, because its setter is private.
     */
    fun start() {
        isStarted = true
    }
}
