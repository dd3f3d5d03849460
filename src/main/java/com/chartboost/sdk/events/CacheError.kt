package com.chartboost.sdk.events

/**
 * Why an ad could not be cached.
 */
class CacheError(
    val code: Code,
) {
    /**
     * NO_AD_FOUND covers network errors, non-200 answers and malformed JSON alike.
     */
    enum class Code { SESSION_NOT_STARTED, BANNER_DISABLED, NO_AD_FOUND }
}
