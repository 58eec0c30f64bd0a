package com.gm.memo.hearthappy

import android.app.Activity
import android.os.Looper
import backend.BackendServer
import java.io.File
import java.nio.file.Files
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Each test's app: Koin is stopped after it (Robolectric makes a new Application, which starts
 * Koin, for every test); with backend = true the backend stand-in answers at the address of the
 * api_base_url setting during the test.
 */
class AppRule(private val backend: Boolean = false) : ExternalResource() {
    private val dir: File = Files.createTempDirectory("backend").toFile()
    val updateFile = File(dir, "update.json")
    lateinit var server: BackendServer

    override fun before() {
        if (backend) server = BackendServer(18080, updateFile).start()
    }

    override fun after() {
        if (backend) server.stop()
        dir.deleteRecursively()
        stopKoin()
    }
}

/** Runs the main looper until the condition holds: requests answer from other threads. */
fun waitUntil(timeoutMillis: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(20)
    }
}

/** Robolectric keeps an activity's window hidden from its views (a TextClock doesn't tick); show it as a device does. */
fun Activity.showWindow() {
    ReflectionHelpers.callInstanceMethod<Any>(
        window.decorView.parent, "dispatchAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true)
    )
    shadowOf(Looper.getMainLooper()).idle()
}
