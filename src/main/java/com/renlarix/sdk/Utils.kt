/*
 * Gives a new main-looper handler on each call, and the default WebView user agent.
 */
package com.renlarix.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebSettings

object Utils {
    fun getHandler() = Handler(Looper.getMainLooper())

    fun getWebViewUserAgent(context: Context): String? = WebSettings.getDefaultUserAgent(context)
}
