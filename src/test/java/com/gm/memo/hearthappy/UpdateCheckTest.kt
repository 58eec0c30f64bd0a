/*
 * Checks the update check started from the protect screen's update row, against AppRule's backend
 * server. A published version newer than the app's opens the update dialog with its version and
 * notes. The same version, no published file or no network each show the up-to-date toast and no
 * dialog.
 */
package com.gm.memo.hearthappy

import android.content.Context
import android.net.ConnectivityManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.gm.memo.hearthappy.ui.mine.SkyProtectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    @get:Rule
    val app = AppRule(backend = true)

    private fun checkForUpdate(): SkyProtectActivity {
        val protect = Robolectric.buildActivity(SkyProtectActivity::class.java).setup().get()
        protect.findViewById<RelativeLayout>(R.id.rl_update1).performClick()
        return protect
    }

    @Test
    fun newerPublishedVersionOpensTheUpdateDialog() {
        app.server.publish("1.1.0", "修复了已知问题", "http://127.0.0.1:18080/app.apk", "0")
        val protect = checkForUpdate()
        // The answer comes from another thread, so the test waits until the page's updateDialog
        // exists and is showing.
        waitUntil { protect.updateDialog?.isShowing == true }
        val dialog = protect.updateDialog!!
        assertEquals("V1.1.0", dialog.findViewById<TextView>(R.id.tv_update_version).text.toString())
        assertEquals("修复了已知问题", dialog.findViewById<TextView>(R.id.tv_update_content).text.toString())
    }

    @Test
    fun sameVersionUnpublishedOrOfflineIsUpToDate() {
        app.server.publish("1.0.0", "当前版本", "http://127.0.0.1:18080/app.apk", "0")
        var protect = checkForUpdate()
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
        assertNull(protect.updateDialog)

        ShadowToast.reset()
        // Deleting the update file leaves nothing published, which the page treats as up to date.
        app.updateFile.delete()
        protect = checkForUpdate()
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
        assertNull(protect.updateDialog)

        ShadowToast.reset()
        val connectivity = protect.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        protect = checkForUpdate()
        // Offline, the toast is checked at once without waiting, so the page answers before any
        // request is sent.
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        assertNull(protect.updateDialog)
    }
}
