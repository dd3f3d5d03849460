/*
 * Builds a WebView when the activity is created and loads the HTML from the starting intent's
 * EXTRA_HTML extra, with no base URL; a missing extra loads an empty page.
 */
package com.chartboost.sdk.impl

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

/**
 * Shows a full-screen ad's HTML in a WebView.
 */
internal class AdActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.loadDataWithBaseURL(
            null,
            intent.getStringExtra(EXTRA_HTML) ?: "",
            "text/html",
            "UTF-8",
            null,
        )
        setContentView(webView)
    }

    companion object {
        /**
         * AdUnitRenderer puts the decoded markup under this key.
         */
        const val EXTRA_HTML = "html"
    }
}
