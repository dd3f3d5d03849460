package com.chartboost.sdk.impl

/**
 * Names of the tracked events, grouped by the step that they end.
 */
internal object TrackingEventName {
    object Cache {
        const val FINISH_FAILURE = "cache_finish_failure"
    }

    object Show {
        /**
         * Tests match tracked log lines by this prefix.
         */
        const val FINISH_FAILURE = "show_finish_failure"
    }
}
