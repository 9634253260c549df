/*
 * Fetches the WebView user agent for the global context when the service initializes, caches it in
 * a readable static property and then reports success; reset empties it again.
 */
package com.renlarix.sdk.service.impl

import com.renlarix.sdk.AppLifecycleHelper
import com.renlarix.sdk.Utils
import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.rx.catchElse
import com.renlarix.sdk.rx.collectResult
import com.renlarix.sdk.rx.emitOn
import com.renlarix.sdk.rx.flow
import com.renlarix.sdk.rx.runOn
import com.renlarix.sdk.service.RenlaRixService

object UserAgentService : RenlaRixService() {
    @JvmStatic
    var userAgent = ""
    /**
     * Only this object assigns it, so it stays empty until initialization stores a result.
     */
    private set

    override fun initServiceImpl(completeAction: (service: RenlaRixService, success: Boolean) -> Unit) {
        flow<String> {
            // A null user agent is stored as an empty string.
            emit(SuccessResult(Utils.getWebViewUserAgent(AppLifecycleHelper.getGlobalContext()).orEmpty()))
        }.emitOn(Schedulers.IO)
            // A failed lookup falls back to an empty user agent
            .catchElse {
                SuccessResult("")
            }.runOn(Schedulers.MAIN)
            .collectResult { result ->
                if (result is SuccessResult) {
                    // Stored before the callback runs, so the callback already sees the new value.
                    userAgent = result.value
                    completeAction(UserAgentService, true)
                }
            }
    }

    override fun resetImpl() {
        userAgent = ""
    }
}
