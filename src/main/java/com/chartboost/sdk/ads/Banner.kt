package com.chartboost.sdk.ads

import android.content.Context
import android.widget.FrameLayout

/**
 * A view that holds a banner ad; its width and height are in dp.
 */
class Banner(
    context: Context,
    override val location: String,
    val bannerWidth: Int,
    val bannerHeight: Int,
) : FrameLayout(context),
    Ad
