package com.chartboost.sdk.impl

import android.os.Handler

/**
 * Calls the caller's callbacks on the UI thread, whatever thread the result came from.
 */
internal class AdApiCallbackSender(
    private val uiHandler: Handler,
) {
    fun send(callback: () -> Unit) {
        // Posting queues the callback for a later loop pass, even when called from the UI thread.
        uiHandler.post(callback)
    }
}
