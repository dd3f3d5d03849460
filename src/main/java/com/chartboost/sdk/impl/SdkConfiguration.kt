package com.chartboost.sdk.impl

/**
 * The SDK configuration; the banner setting may be absent.
 */
internal class SdkConfiguration(
    private val bannerConfig: BannerConfig?,
) {
    fun bannerConfig(): BannerConfig? = bannerConfig

    /**
     * The banner setting.
     */
    class BannerConfig(
        private val enabled: Boolean,
    ) {
        fun isEnabled(): Boolean = enabled
    }
}
