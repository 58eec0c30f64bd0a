/*
 * Checks the splash screen's consent flow: on a first launch a consent dialog offers the privacy
 * and user agreements. Agreeing stores the consent, creates the device id and opens the main
 * screen after a delay, while disagreeing closes the app. A launch after consent skips the dialog.
 * Timing is driven by moving the main looper's clock.
 */
package com.gm.memo.hearthappy

import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import app.di.modules.AgreementManager
import com.gm.memo.hearthappy.ui.MainActivity
import com.gm.memo.hearthappy.ui.h5.SkyWebActivity
import com.gm.memo.hearthappy.ui.splash.SplashActivityZs
import device.id.DeviceUtils
import device.id.SpUtils
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule
    val app = AppRule()

    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun agreeingStoresConsentInitialisesAndOpensMainFourSecondsLater() {
        // The udid is cleared so the test can see that it is created, and stored under KEY_UDID in
        // the Utils preferences, only after agreeing.
        DeviceUtils.udid = null
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        val consent = ShadowDialog.getLatestDialog()
        // Agreement links pass the SpUtils key as the url extra, for the web screen to resolve,
        // rather than an address.
        consent.findViewById<TextView>(R.id.tv_agreement_privacy).performClick()
        var web = shadowOf(splash).nextStartedActivity
        assertEquals(SkyWebActivity::class.java.name, web.component!!.className)
        assertEquals("privacy_agreement", web.getStringExtra("url"))
        consent.findViewById<TextView>(R.id.tv_agreement_user).performClick()
        web = shadowOf(splash).nextStartedActivity
        assertEquals("用户协议" to "user_agreement", web.getStringExtra("title") to web.getStringExtra("url"))
        assertFalse(SpUtils.of("Utils").contains("KEY_UDID"))

        consent.findViewById<TextView>(R.id.tv_agreement_agree).performClick()
        assertTrue(AgreementManager.agreementStatus)
        assertTrue(SpUtils.of("Utils").contains("KEY_UDID"))
        // The main screen is posted 4000 ms after agreeing: nothing has started at 3900 ms, and
        // the remaining 100 ms starts MainActivity and finishes the splash.
        looper.idleFor(Duration.ofMillis(3900))
        assertNull(shadowOf(splash).nextStartedActivity)
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeingClosesTheAppAndOpensNothing() {
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agreement_disagree).performClick()
        assertTrue(splash.isFinishing)
        // Five seconds is past the 4 s delay, so finding nothing started here shows the main
        // screen was never scheduled.
        looper.idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(AgreementManager.agreementStatus)
    }

    @Test
    fun laterLaunchAsksNothingAndIgnoresBack() {
        AgreementManager.agreementStatus = true
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        // A full back press, down then up, must not finish the splash, which still opens the main
        // screen after 4 s.
        splash.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        splash.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(splash.isFinishing)
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
