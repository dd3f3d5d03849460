package com.chartboost.sdk.impl

import android.util.Base64

/**
 * Decodes base64 text, such as an ad unit's markup.
 */
internal class Base64Wrapper {
    /**
     * Malformed base64 throws IllegalArgumentException. The bytes are read as UTF-8.
     */
    fun decode(input: String): String = String(Base64.decode(input, Base64.DEFAULT), Charsets.UTF_8)
}
