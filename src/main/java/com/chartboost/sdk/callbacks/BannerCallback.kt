package com.chartboost.sdk.callbacks

/**
 * Callback for banner ads.
 */
interface BannerCallback : AdCallback
