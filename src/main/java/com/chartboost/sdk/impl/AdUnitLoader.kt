package com.chartboost.sdk.impl

import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Requests ad units from the ad server at endpoint and keeps the last one that loaded.
 */
internal class AdUnitLoader(
    private val endpoint: String,
) {
    /**
     * An ad unit as the server sends it: its id and its base64-encoded HTML.
     */
    class AdUnit(
        val id: String,
        val markup: String,
    )

    /**
     * Written on the background thread and read on the UI thread by showAd.
     */
    @Volatile
    var adUnit: AdUnit? = null
        private set

    // Blocks on the network, so the controllers call it from their background executor. A failed
    // request returns null and leaves the kept unit as it was.
    fun load(
        location: String,
        extra: String?,
    ): AdUnit? {
        // Encoding stops a location containing & or = from adding query parameters.
        var query = "location=" + URLEncoder.encode(location, "UTF-8")
        if (extra != null) {
            query += "&extra=" + URLEncoder.encode(extra, "UTF-8")
        }
        return try {
            val connection = URL("$endpoint?$query").openConnection() as HttpURLConnection
            try {
                // A non-200 answer gives null without reading the body.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
                val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                AdUnit(json.getString("id"), json.getString("markup")).also { adUnit = it }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            null
        } catch (e: JSONException) {
            // Malformed JSON, or a missing id or markup, throws JSONException and gives null.
            null
        }
    }

    fun clearBanner() {
        adUnit = null
    }
}
