/*
 * LIVERAMP provider keyed "liveramp.com" that also follows app lifecycle: SDK state signals fetch
 * a managed id only while in the foreground. Returning to the foreground fetches once.
 */
package com.renlarix.sdk.identity.impl

import android.content.Context
import com.renlarix.sdk.identity.ApplicationLifecycle
import com.renlarix.sdk.identity.ExtendedUserIdProvider
import com.renlarix.sdk.identity.IdentifierUpdateSignal
import com.renlarix.sdk.internal.bidding.Partner

class LiveRampIdProvider(context: Context, onIdentifierUpdated: (ExtendedUserIdProvider) -> Unit, configId: String) :
    ExtendedUserIdProvider(context, onIdentifierUpdated, configId, "liveramp.com", Partner.LIVERAMP),
    ApplicationLifecycle {
    /**
     * Starts false, so signals fetch until a background call arrives.
     */
    private var inBackground = false

    override fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) {
        // Signals in the background are dropped, not queued; onApplicationInForeground makes up
        // for them with its own fetch.
        if (!inBackground) fetchManagedUserId()
    }

    override fun onApplicationInBackground() {
        inBackground = true
    }

    override fun onApplicationInForeground() {
        inBackground = false
        fetchManagedUserId()
    }
}
