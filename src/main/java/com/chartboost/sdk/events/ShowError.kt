package com.chartboost.sdk.events

/**
 * Why an ad could not be shown.
 */
class ShowError(
    val code: Code,
) {
    /**
     * NO_CACHED_AD also follows releaseResources, which drops a cached banner unit.
     */
    enum class Code { SESSION_NOT_STARTED, BANNER_DISABLED, NO_CACHED_AD }
}
