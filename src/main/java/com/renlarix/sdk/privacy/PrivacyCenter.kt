/*
 * Keeps a set of disabled partners: every partner counts as enabled until switched off, and
 * enabling removes it from the set. Repeating either call has no further effect.
 */
package com.renlarix.sdk.privacy

import com.renlarix.sdk.internal.bidding.Partner

object PrivacyCenter {
    private val disabledVendors = mutableSetOf<Partner>()

    @JvmStatic
    fun setVendorEnabled(partner: Partner, enabled: Boolean) {
        if (enabled) disabledVendors.remove(partner) else disabledVendors.add(partner)
    }

    @JvmStatic
    fun isVendorEnabled(partner: Partner) = partner !in disabledVendors
}
