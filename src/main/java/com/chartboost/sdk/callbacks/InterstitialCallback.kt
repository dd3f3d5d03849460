package com.chartboost.sdk.callbacks

/**
 * Callback for interstitial ads.
 */
interface InterstitialCallback : AdCallback
