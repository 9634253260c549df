/*
 * Each provider holds one user id, set directly by the app or fetched from IdentityService while
 * still in managed mode. Both routes store the value, then pass the provider to
 * onIdentifierUpdated. Only setDirectUserIdValue changes mode, so a provider never returns from
 * DIRECT. The list extensions filter by PrivacyCenter vendor state and build the HTTP parameter
 * map.
 */
package com.renlarix.sdk.identity

import android.content.Context
import com.renlarix.sdk.internal.bidding.Partner
import com.renlarix.sdk.privacy.PrivacyCenter
import identityservice.IdentityService

enum class IdentifierUpdateSignal { SDK_INIT }

enum class ExtendedUserIdProviderMode { MANAGED, DIRECT }

interface ApplicationLifecycle {
    fun onApplicationInBackground()
    fun onApplicationInForeground()
}

abstract class ExtendedUserIdProvider(
    private val context: Context,
    private val onIdentifierUpdated: (ExtendedUserIdProvider) -> Unit,
    private val configId: String,
    val providerType: String,
    val partner: Partner
) {
    var mode = ExtendedUserIdProviderMode.MANAGED
        private set
    var userIdValueOrNull: String? = null
        private set

    fun setDirectUserIdValue(value: String) {
        mode = ExtendedUserIdProviderMode.DIRECT
        updateUserId(value)
    }

    open fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) = fetchManagedUserId()

    protected fun fetchManagedUserId() {
        // A direct value blocks managed fetches, so a later signal cannot overwrite it.
        if (mode == ExtendedUserIdProviderMode.MANAGED) {
            IdentityService.requestUserId(partner.name, configId, context) { updateUserId(it) }
        }
    }

    private fun updateUserId(value: String) {
        userIdValueOrNull = value
        onIdentifierUpdated(this)
    }
}

internal fun List<ExtendedUserIdProvider>.filterWithEnabledVendors() =
    filter { PrivacyCenter.isVendorEnabled(it.partner) }

/**
 * Providers without an id are skipped; ids "a" for liveramp.com and null for neustar.biz give
 * {liveramp.com=a}.
 */
internal fun List<ExtendedUserIdProvider>.toHttpParams() =
    mapNotNull { provider -> provider.userIdValueOrNull?.let { provider.providerType to it } }.toMap()
