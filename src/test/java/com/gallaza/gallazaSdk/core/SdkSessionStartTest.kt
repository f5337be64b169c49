/*
 * Starts a session against a local backend and checks what the SDK reported and loaded on the way
 * to the first screen: the session start, the platform, the SDK versions, the results store and
 * the country list.
 */
package com.gallaza.gallazaSdk.core

import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.idleUntil

/** The SDK starts the session, loads the partner's data and goes on to the first step. */
@RunWith(RobolectricTestRunner::class)
class SdkSessionStartTest {
    private val server: BackendServer = SdkFlow.backend()

    @After
    fun stop() = server.stop()

    @Test
    fun sessionStartsAndReachesIssuingCountry() {
        val session = server.createSession()
        val activity = SdkFlow.start(session.authToken).get()

        idleUntil { SdkFlow.shown(activity, "IdentificationSessionInitialFragment") }
        // The first screen can appear before the versions reach the backend, so that is awaited on
        // its own.
        idleUntil { session.sdkVersions() != null }

        assertTrue(session.started())
        assertEquals("MOBILE_APP", session.platform())
        assertNotNull(activity.mainViewModel.identificationResultsStore)
        // The list is compared in order, so the countries must keep the order shown here.
        assertEquals(listOf("LT", "LV", "EE", "PL", "DE", "GB"), activity.mainViewModel.countries.value!!.map { it.code })
    }
}
