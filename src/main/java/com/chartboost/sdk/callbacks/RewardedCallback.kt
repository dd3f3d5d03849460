package com.chartboost.sdk.callbacks

/**
 * Callback for rewarded ads.
 */
interface RewardedCallback : AdCallback
