/*
 * Holds a list of extended user-ID providers and passes app foreground and background events,
 * direct ID values and batched SDK state signals to them. It also exposes the providers' IDs as
 * HTTP params. Direct IDs given before initServiceImpl are queued in awaitingDirectUserIdsMap and
 * applied once the providers exist. State signals collect in awaitingUpdateSignals, and
 * SdkStateChangedDebouceTask, posted on the shared handler, delivers them to the providers.
 * resetImpl clears the providers and both queues, which allows a later re-init.
 */
package com.renlarix.sdk.identity

import android.os.Handler

import com.renlarix.sdk.AppLifecycleHelper
import com.renlarix.sdk.RenlaRixTargetingData
import com.renlarix.sdk.Utils
import com.renlarix.sdk.identity.impl.FabrickProvider
import com.renlarix.sdk.identity.impl.LiveRampIdProvider
import com.renlarix.sdk.service.RenlaRixService

import kotlin.reflect.KClass

object ExtendedUserIdService : RenlaRixService() {
    val handler: Handler = Utils.getHandler()
    private var initialized = false
    private val providers = mutableListOf<ExtendedUserIdProvider>()

    /**
     * Keyed by the class the caller passed, so a later call for the same class overwrites the
     * earlier value.
     */
    private val awaitingDirectUserIdsMap = mutableMapOf<KClass<*>, String>()
    private val awaitingUpdateSignals = mutableSetOf<IdentifierUpdateSignal>()

    private val sdkStateChangedDebouceTask = SdkStateChangedDebouceTask

    private val activityLifecycleObserver = object : AppLifecycleHelper.ActivityLifecycleObserver {
        override fun onApplicationInBackground() {
            providers.forEach {
                if (it is ApplicationLifecycle) {
                    it.onApplicationInBackground()
                }
            }
        }

        override fun onApplicationInForeground() {
            providers.forEach {
                if (it is ApplicationLifecycle) {
                    it.onApplicationInForeground()
                }
            }
        }
    }

    private fun applyAwaitingDirectUserIdValues() {
        // This matches on the exact runtime class, so a value stored under a superclass key is not
        // applied here, unlike getProviderByClass, which also accepts subclasses.
        providers.forEach { provider ->
            awaitingDirectUserIdsMap[provider::class]?.let { value ->
                provider.setDirectUserIdValue(value)
            }
        }
    }

    internal fun callSdkStateChangedOnProviders() {
        providers.forEach { provider ->
            provider.handleSdkStateChanged(awaitingUpdateSignals)
        }
        awaitingUpdateSignals.clear()
    }

    fun <T : ExtendedUserIdProvider> getUserIdValueOrNull(providerClass: KClass<T>): String? {
        return getProviderByClass(providerClass)?.userIdValueOrNull
    }

    @JvmStatic
    fun getIdsAsHttpParams(): Map<String, String> {
        return providers.filterWithEnabledVendors().toHttpParams()
    }

    private fun <T : ExtendedUserIdProvider> getProviderByClass(providerClass: KClass<T>): ExtendedUserIdProvider? {
        // Yields null before init, because the list is empty until then.
        return providers.firstOrNull { provider ->
            providerClass.isInstance(provider)
        }
    }

    fun <T : ExtendedUserIdProvider> setDirectUserIdValue(
        value: String,
        providerClass: KClass<T>
    ): Unit? {
        // Returns null when initialized but no provider matches; otherwise the trimmed value ("
        // abc " becomes "abc") is either applied or queued.
        return if (initialized) {
            getProviderByClass(providerClass)?.setDirectUserIdValue(value.trim())
        } else {
            awaitingDirectUserIdsMap[providerClass] = value.trim()
            Unit
        }
    }

    @JvmStatic
    fun handleSdkStateChanged(signal: IdentifierUpdateSignal) {
        handleSdkStateChanged(setOf(signal))
    }

    @JvmStatic
    fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) {
        handleSdkStateChanged(signals, isDebouncingEnabled = true)
    }

    private fun handleSdkStateChanged(
        signals: Set<IdentifierUpdateSignal>,
        isDebouncingEnabled: Boolean = true
    ) {
        // Cancelling the pending run before re-posting restarts the 100 ms window, so signals at 0
        // ms and 60 ms produce one run near 160 ms that carries both.
        handler.removeCallbacks(sdkStateChangedDebouceTask)
        awaitingUpdateSignals.addAll(signals)

        // Signals arriving within 100 ms are batched into a single provider update
        if (isDebouncingEnabled) {
            handler.postDelayed(sdkStateChangedDebouceTask, 100L)
        } else {
            // The pending run was cancelled above, so signals already queued are delivered by this
            // immediate call too.
            sdkStateChangedDebouceTask.run()
        }
    }

    override fun initServiceImpl(completeAction: (RenlaRixService, Boolean) -> Unit) {
        if (initialized) {
            completeAction(this, true)
            return
        }
        // Set before the providers are built, so a repeated call completes at once without adding
        // providers again.
        initialized = true

        val appContext = AppLifecycleHelper.getGlobalContext()
        providers.addAll(
            listOf(
                LiveRampIdProvider(
                    appContext,
                    ::onProviderIdentifierUpdated,
                    "YOUR_LIVERAMP_ID"
                ),
                FabrickProvider(
                    appContext,
                    ::onProviderIdentifierUpdated,
                    "YOUR_FABRICK_ID"
                )
            )
        )
        // Runs after the providers exist and before the first SDK_INIT update, so the queued
        // values are set before that update reaches the providers.
        applyAwaitingDirectUserIdValues()

        AppLifecycleHelper.addActivityLifecycleObserver(activityLifecycleObserver)

        handleSdkStateChanged(setOf(IdentifierUpdateSignal.SDK_INIT), isDebouncingEnabled = false)

        completeAction(this, true)
    }

    override fun resetImpl() {
        initialized = false
        providers.clear()
        awaitingDirectUserIdsMap.clear()
        awaitingUpdateSignals.clear()
    }

    private fun onProviderIdentifierUpdated(provider: ExtendedUserIdProvider): Unit? {
        // Returns null when no listener is registered.
        return RenlaRixTargetingData.userIdListener?.onChanged(
            userIdValue = provider.userIdValueOrNull,
            userSource = provider.providerType,
            managed = provider.mode == ExtendedUserIdProviderMode.MANAGED
        )
    }
}
