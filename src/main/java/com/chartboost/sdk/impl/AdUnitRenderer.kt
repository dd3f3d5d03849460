package com.chartboost.sdk.impl

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.ads.Banner

/**
 * Shows an ad's HTML: a banner inside its own view, any other ad full screen in AdActivity.
 */
internal class AdUnitRenderer(
    private val context: Context,
) {
    private var bannerWebView: WebView? = null

    // Views are touched here, so it runs on the UI thread.
    fun render(
        ad: Ad,
        html: String,
    ) {
        if (ad is Banner) {
            // Only one banner WebView is kept, so showing any banner removes and destroys the
            // previous one.
            destroyBanner()
            val webView = WebView(ad.context)
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            // Clears other children so the banner holds only the new WebView.
            ad.removeAllViews()
            ad.addView(webView)
            bannerWebView = webView
            return
        }
        // The context may be the application's, which can start an activity only in a new task.
        context.startActivity(
            Intent(context, AdActivity::class.java)
                .putExtra(AdActivity.EXTRA_HTML, html)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    fun destroyBanner() {
        // Calling this with no banner shown, or twice, does nothing.
        val webView = bannerWebView ?: return
        (webView.parent as? Banner)?.removeView(webView)
        webView.destroy()
        bannerWebView = null
    }
}
