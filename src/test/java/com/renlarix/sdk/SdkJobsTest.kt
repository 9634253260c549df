/*
 * Robolectric tests of ExtendedUserIdService, PrivacyCenter, UserAgentService and Flow. setUp
 * starts lifecycle tracking, records every listener call in heard, resets the identity service and
 * re-enables LIVERAMP, so each test starts with no providers and no queued direct values.
 * signalAndWait sends an SDK_INIT signal, then advances the main looper's clock so delayed work
 * can run.
 */
package com.renlarix.sdk

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.renlarix.sdk.exception.Result
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.identity.ExtendedUserIdProvider
import com.renlarix.sdk.identity.ExtendedUserIdService
import com.renlarix.sdk.identity.IdentifierUpdateSignal
import com.renlarix.sdk.identity.impl.FabrickProvider
import com.renlarix.sdk.identity.impl.LiveRampIdProvider
import com.renlarix.sdk.internal.bidding.Partner
import com.renlarix.sdk.privacy.PrivacyCenter
import com.renlarix.sdk.privacy.setVendorsEnabled
import com.renlarix.sdk.rx.catchElse
import com.renlarix.sdk.rx.collectResult
import com.renlarix.sdk.rx.flow
import com.renlarix.sdk.service.impl.UserAgentService
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SdkJobsTest {
    /**
     * Abstract and never created; only its class is passed, as a provider type for which
     * setDirectUserIdValue is expected to return null.
     */
    private abstract class UnregisteredProvider :
        ExtendedUserIdProvider(RuntimeEnvironment.getApplication(), {}, "", "", Partner.NEUSTAR)

    /**
     * Listener calls in order, as source key, id and managed flag.
     */
    private val heard = mutableListOf<Triple<String, String?, Boolean>>()

    @Before
    fun setUp() {
        AppLifecycleHelper.init(RuntimeEnvironment.getApplication())
        RenlaRixTargetingData.userIdListener =
            RenlaRixTargetingData.UserIdListener { id, source, managed -> heard += Triple(source, id, managed) }
        ExtendedUserIdService.reset()
        // PrivacyCenter keeps its set in a singleton, so a disable from an earlier test would
        // otherwise remain.
        PrivacyCenter.setVendorEnabled(Partner.LIVERAMP, true)
    }

    /**
     * The assertion sits inside the completion callback, so it only checks anything if the service
     * calls back.
     */
    private fun init() = ExtendedUserIdService.initService { _, success -> assertTrue(success) }

    private fun signalAndWait(millis: Long) {
        ExtendedUserIdService.handleSdkStateChanged(IdentifierUpdateSignal.SDK_INIT)
        // idleFor runs main-looper tasks that come due within the given time, and no later ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    @Test
    fun initAppliesQueuedDirectIdFetchesManagedIdAndRunsOnce() {
        ExtendedUserIdService.setDirectUserIdValue(" direct ", FabrickProvider::class)
        init()
        val managedId = ExtendedUserIdService.getUserIdValueOrNull(LiveRampIdProvider::class)
        // Expected order: the queued Fabrick value, trimmed and not managed, then LiveRamp's
        // fetched id, managed.
        assertEquals(listOf(Triple("neustar.biz", "direct", false), Triple("liveramp.com", managedId, true)), heard)
        // A second init must not fire the listener again, so heard keeps its two entries.
        init()
        assertEquals(2, heard.size)
    }

    @Test
    fun directIdAfterInitTurnsProviderDirectOrGivesNull() {
        init()
        // After init a direct value still applies to an existing managed provider and is reported
        // with managed false.
        ExtendedUserIdService.setDirectUserIdValue(" direct ", LiveRampIdProvider::class)
        assertEquals(Triple("liveramp.com", "direct", false), heard.last())
        assertNull(ExtendedUserIdService.setDirectUserIdValue("x", UnregisteredProvider::class))
    }

    @Test
    fun bundleSwitchesOffOnlyExplicitlyDisabledVendorsInHttpParams() {
        init()
        // The Bundle names only LiveRamp, set false; Fabrick, absent from it, must stay enabled.
        PrivacyCenter.setVendorsEnabled(Bundle().apply { putBoolean("com.renlarix.sdk.vendor_enable_liveramp", false) })
        assertEquals(setOf("neustar.biz"), ExtendedUserIdService.getIdsAsHttpParams().keys)
    }

    @Test
    fun signalsWithin100msReachProvidersOnceAndThrowsAreLogged() {
        init()
        heard.clear()
        // At 50 ms the second signal comes, and at 149 ms nothing has run yet. A timer fixed at
        // the first signal would have fired at 100 ms, so each signal must restart the 100 ms
        // wait.
        signalAndWait(50)
        signalAndWait(99)
        assertEquals(0, heard.size)
        signalAndWait(100)
        // The third signal at 149 ms comes due at 249 ms, inside this idle, and each of the two
        // providers reports once.
        assertEquals(2, heard.size)
        RenlaRixTargetingData.userIdListener = RenlaRixTargetingData.UserIdListener { _, _, _ -> error("boom") }
        signalAndWait(100)
        // The throwing listener must not escape; exactly one log entry under the tag is expected,
        // carrying that exception.
        assertEquals("boom", ShadowLog.getLogsForTag("RenlaRix").single().throwable.message)
    }

    @Test
    fun liveRampSkipsManagedFetchInBackgroundAndRefreshesOnReturn() {
        init()
        // Start then stop leaves the app in the background, so the signal reaches only Fabrick.
        // Starting again gives LiveRamp's foreground fetch, hence that order.
        val activity = Robolectric.buildActivity(Activity::class.java).create().start().stop()
        heard.clear()
        signalAndWait(100)
        activity.start()
        assertEquals(listOf("neustar.biz", "liveramp.com"), heard.map { it.first })
    }

    @Test
    fun resetForgetsProvidersIdsAndQueuedValues() {
        ExtendedUserIdService.setDirectUserIdValue("direct", FabrickProvider::class)
        init()
        ExtendedUserIdService.reset()
        // After reset no provider holds an id, so the map is empty.
        assertTrue(ExtendedUserIdService.getIdsAsHttpParams().isEmpty())
        heard.clear()
        init()
        // The queued direct value was forgotten too, so both providers report managed ids.
        assertEquals(listOf(true, true), heard.map { it.third })
    }

    @Test
    fun initSetsWebViewAgentOnMainThreadAndResetEmptiesIt() {
        ShadowWebSettings.setDefaultUserAgent("agent/1")
        var successOnMain: Boolean? = null
        UserAgentService.initService { _, success -> successOnMain = success && Looper.myLooper() == Looper.getMainLooper() }
        // Polls up to 500 times, sleeping 10 ms while unfinished and idling the looper so the
        // posted completion can run.
        repeat(500) {
            if (successOnMain == null) Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(true, successOnMain)
        assertEquals("agent/1", UserAgentService.userAgent)
        UserAgentService.reset()
        // reset leaves an empty string, not null.
        assertEquals("", UserAgentService.userAgent)
    }

    @Test
    fun throwingFlowGivesCatchElseFallback() {
        var got: Result<String>? = null
        // error throws inside the block, flow turns it into an ErrorResult, and catchElse replaces
        // it with the fallback.
        flow<String> { error("no WebView") }.catchElse { SuccessResult("fallback") }.collectResult { got = it }
        assertEquals("fallback", (got as SuccessResult).value)
    }
}
