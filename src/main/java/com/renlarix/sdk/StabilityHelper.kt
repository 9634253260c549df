/*
 * Logs a message and throwable at error level under the RenlaRix tag.
 */
package com.renlarix.sdk

import android.util.Log

object StabilityHelper {
    fun logException(message: String, throwable: Throwable) {
        Log.e("RenlaRix", message, throwable)
    }
}
