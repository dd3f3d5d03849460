package com.chartboost.sdk.ads

/**
 * An ad that the controllers cache and show, named by its location.
 */
interface Ad {
    /**
     * isInvalidConfiguration refuses a blank location, including one of only whitespace.
     */
    val location: String
}
