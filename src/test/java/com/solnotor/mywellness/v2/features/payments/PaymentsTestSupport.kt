package com.solnotor.mywellness.v2.features.payments

import android.os.Looper
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import standin.BackendServer

/** Starts the stand-in backend on data the test writes and points the app at it. */
abstract class PaymentsTestSupport {
    lateinit var server: BackendServer

    fun serve(json: String) {
        server = BackendServer.start(0, json)
        System.setProperty("mywellness.api.baseUrl", server.baseUrl())
    }

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
        System.clearProperty("mywellness.api.baseUrl")
    }

    /** Runs the main looper until [done] holds (the app's requests run on other threads). */
    fun waitFor(done: () -> Boolean) {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
        fail("condition not met")
    }
}
