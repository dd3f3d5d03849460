package com.chartboost.sdk.impl

/**
 * The SDK configuration; the banner setting may be absent.
 */
internal class SdkConfiguration(
    val bannerConfig: BannerConfig?,
) {
    /**
     * The banner setting.
     */
    class BannerConfig(
        val isEnabled: Boolean,
    )
}
