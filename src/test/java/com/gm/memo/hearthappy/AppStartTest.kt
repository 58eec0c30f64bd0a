/*
 * Drives a first launch under Robolectric: the user agrees in the splash's agreement dialog,
 * delayed work runs, and the test checks that the main screen opens on the notes list.
 */
package com.gm.memo.hearthappy

import android.os.Looper
import android.widget.TextView
import app.di.modules.AgreementManager
import com.gm.memo.hearthappy.ui.MainActivity
import com.gm.memo.hearthappy.ui.note.note.ZSBNoteListFragment
import com.gm.memo.hearthappy.ui.splash.SplashActivityZs
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun tearDown() {
        // Koin refuses to start twice, so each test stops it before the next app start.
        stopKoin()
    }

    @Test
    fun launchAgreeReachesNotesTab() {
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agreement_agree).performClick()
        assertTrue(AgreementManager.agreementStatus)
        // Moves the paused main looper's clock on by four seconds so delayed posts from the splash
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Started with the splash's own intent so MainActivity sees the same extras.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = main.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(shown is ZSBNoteListFragment && shown.isVisible)
    }
}
