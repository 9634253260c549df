/*
 * Runs the SDK once and prints each step. A direct Fabrick id is queued before init, and LiveRamp
 * fetches a managed id at init. Then come a Bundle vendor switch, a signal while in the background
 * and the WebView user agent, before both services are reset.
 */
package com.renlarix.sdk

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.renlarix.sdk.identity.ExtendedUserIdService
import com.renlarix.sdk.identity.IdentifierUpdateSignal
import com.renlarix.sdk.identity.impl.FabrickProvider
import com.renlarix.sdk.privacy.PrivacyCenter
import com.renlarix.sdk.privacy.setVendorsEnabled
import com.renlarix.sdk.service.impl.UserAgentService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UsageExample {
    @Test
    fun run() {
        // Lifecycle tracking must start before init, or LiveRamp never hears background or
        // foreground changes.
        AppLifecycleHelper.init(RuntimeEnvironment.getApplication())
        RenlaRixTargetingData.userIdListener =
            RenlaRixTargetingData.UserIdListener { id, source, managed -> println("id: $source $id managed=$managed") }
        // Queued before initService and applied by it; the surrounding spaces are trimmed, as the
        // tests expect.
        ExtendedUserIdService.setDirectUserIdValue(" app-user-42 ", FabrickProvider::class)
        ExtendedUserIdService.initService { _, success -> println("ids init: $success") }
        println("Fabrick id: ${ExtendedUserIdService.getUserIdValueOrNull(FabrickProvider::class)}")
        // Switching off neustar drops the neustar.biz key from the printed params while
        // liveramp.com stays.
        PrivacyCenter.setVendorsEnabled(Bundle().apply { putBoolean("com.renlarix.sdk.vendor_enable_neustar", false) })
        println("params without neustar: ${ExtendedUserIdService.getIdsAsHttpParams()}")
        println("to the background, a signal, back to the foreground:")

        // The only activity is stopped, so the signal below reaches Fabrick alone.
        val activity = Robolectric.buildActivity(Activity::class.java).create().start().stop()
        ExtendedUserIdService.handleSdkStateChanged(IdentifierUpdateSignal.SDK_INIT)
        // Lets the signal run once its 100 ms wait has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Back in the foreground, LiveRamp fetches its managed id again.
        activity.start()

        ShadowWebSettings.setDefaultUserAgent("ExampleWebView/1.0")
        var done = false
        UserAgentService.initService { _, success -> done = success }
        // Runs posted main-thread work until the completion callback reports success.
        while (!done) shadowOf(Looper.getMainLooper()).idle()
        println("user agent: ${UserAgentService.userAgent}")
        ExtendedUserIdService.reset()
        UserAgentService.reset()
        // Both services are reset, so the params print empty and the agent as an empty string.
        println("after reset: ${ExtendedUserIdService.getIdsAsHttpParams()} '${UserAgentService.userAgent}'")
    }
}
