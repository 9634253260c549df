/*
 * Applies vendor on/off flags from a Bundle to this PrivacyCenter, one call per known vendor key,
 * and catches any Throwable instead of letting it propagate.
 */
package com.renlarix.sdk.privacy

import android.os.Bundle
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.sdk.internal.bidding.Partner

// Bundle keys that switch individual vendors on or off
private val vendorsMetaDataMap: Map<String, Partner> by lazy {
    mapOf(
        "com.renlarix.sdk.vendor_enable_liveramp" to Partner.LIVERAMP,
        "com.renlarix.sdk.vendor_enable_neustar" to Partner.NEUSTAR
    )
}

fun PrivacyCenter.setVendorsEnabled(bundle: Bundle) {
    val strategy = ExceptionHandlingStrategy.LogAndIgnore
    try {
        vendorsMetaDataMap.forEach {
            // A key absent from the bundle reads as true, so each vendor stays enabled unless its
            // key is explicitly set to false.
            val enabled = bundle.getBoolean(it.key, true)
            this.setVendorEnabled(it.value, enabled)
        }
    } catch (e: Throwable) {
        // A failure mid-loop skips the remaining vendors; the error is only logged.
        when (strategy) {
            ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
            ExceptionHandlingStrategy.Ignore -> Unit
        }
    }
}
