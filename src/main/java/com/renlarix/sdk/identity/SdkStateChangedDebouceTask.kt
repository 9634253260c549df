/*
 * Runnable posted by ExtendedUserIdService to deliver the batched state signals to its providers;
 * any Throwable is caught and passed to StabilityHelper.logException rather than propagating to
 * the handler.
 */
package com.renlarix.sdk.identity

import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

internal object SdkStateChangedDebouceTask : Runnable {
    override fun run() {
        val exceptionHandlingStrategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            ExtendedUserIdService.callSdkStateChangedOnProviders()
        } catch (e: Throwable) {
            when (exceptionHandlingStrategy) {
                ExceptionHandlingStrategy.LogAndIgnore ->
                    StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
        }
    }
}
