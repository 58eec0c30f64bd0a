/*
 * Drives the protection and settings screen under Robolectric: the system states it reads, the
 * settings screens its rows open and the push switch. It also covers the web, about and feedback
 * screens, account deletion and agreement revocation. systemAllows sets every system fact the risk
 * rows read before the activity is built, because the rows are filled when a page is created, and
 * protect builds a new page for each case. Started intents are taken one at a time from the
 * shadow's queue, and delayed work is released by moving the main looper's clock.
 */
package com.gm.memo.hearthappy

import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.di.modules.AgreementManager
import com.gm.memo.hearthappy.ui.MainActivity
import com.gm.memo.hearthappy.ui.h5.SkyWebActivity
import com.gm.memo.hearthappy.ui.mine.BatteryOptimizationAction
import com.gm.memo.hearthappy.ui.mine.DetailedListAgreementAction
import com.gm.memo.hearthappy.ui.mine.OpenNotifySettingsAction
import com.gm.memo.hearthappy.ui.mine.PrivacyAgreementAction
import com.gm.memo.hearthappy.ui.mine.PushToggleAction
import com.gm.memo.hearthappy.ui.mine.SdkListAgreementAction
import com.gm.memo.hearthappy.ui.mine.ShowDeleteAccountDialogAction
import com.gm.memo.hearthappy.ui.mine.ShowRevokeDialogAction
import com.gm.memo.hearthappy.ui.mine.SkyAboutUsActivity
import com.gm.memo.hearthappy.ui.mine.SkyFeedbackActivity
import com.gm.memo.hearthappy.ui.mine.SkyProtectActivity
import com.gm.memo.hearthappy.ui.mine.SkyUsageDialogActivity
import com.gm.memo.hearthappy.ui.mine.UserAgreementAction
import com.gm.memo.hearthappy.ui.mine.VivoSettingsAction
import com.gm.memo.hearthappy.ui.mine.XiaomiVivoSettingsAction
import com.gm.memo.hearthappy.ui.mine.XiaomiVivoUsageAction
import device.id.SpUtils
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProtectTest {
    @get:Rule
    val app = AppRule()

    private val context = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())

    private fun protect(): SkyProtectActivity = Robolectric.buildActivity(SkyProtectActivity::class.java).setup().get()

    private fun SkyProtectActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Pops the oldest intent the page started, or null once the queue is empty; each call consumes
     * one, so every assertion sees only what the previous click started.
     */
    private fun SkyProtectActivity.next(): Intent? = shadowOf(this).nextStartedActivity

    /** What the system reports for every row: all allowed, or none (the app made its channel itself). */
    private fun systemAllows(allowed: Boolean) {
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(allowed)
        ShadowSettings.setCanDrawOverlays(allowed)
        shadowOf(context.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(context.packageName, allowed)
        // The sound row reads the ringer mode: silent counts as not enabled, and normal counts as
        // enabled.
        context.getSystemService(AudioManager::class.java).ringerMode =
            if (allowed) AudioManager.RINGER_MODE_NORMAL else AudioManager.RINGER_MODE_SILENT
        // Usage access is an app op, set here for this process's uid and package.
        shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
        )
    }

    /**
     * The order matches the labels compared below: the notification, overlay, battery, ringer and
     * usage rows.
     */
    private val rows = listOf(R.id.tv_safe_nit, R.id.tv_xfc, R.id.tv_bat_whit, R.id.tv_bz, R.id.tv_bat_usage)

    @Test
    fun riskRowsShowWhatTheSystemReports() {
        systemAllows(false)
        var page = protect()
        // With nothing allowed, the first two rows show the to-fix label and the other three the
        // to-enable label, and the counter reads 3.
        assertEquals(listOf("去修复", "去修复", "去开启", "去开启", "去开启"), rows.map { page.text(it) })
        assertEquals("3", page.text(R.id.tv_num))
        assertEquals(View.GONE, page.findViewById<View>(R.id.pro_sp).visibility)

        systemAllows(true)
        // The manufacturer is set before the second page is built because pro_sp is hidden with
        // the default manufacturer and shown for this one; with that manufacturer and everything
        // allowed, the counter reads 5.
        ShadowBuild.setManufacturer("Xiaomi")
        page = protect()
        assertEquals(listOf("已修复", "已修复", "已开启", "已开启", "已开启"), rows.map { page.text(it) })
        assertEquals("5", page.text(R.id.tv_num))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.pro_sp).visibility)
    }

    @Test
    fun eachRiskRowOpensItsSettingsScreen() {
        systemAllows(false)
        val page = protect()
        page.findViewById<LinearLayout>(R.id.pro_safe_notifa).performClick()
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", page.next()?.action)
        page.findViewById<LinearLayout>(R.id.pro_xfc).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.next()?.action)
        page.findViewById<LinearLayout>(R.id.pro_sp).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.next()?.action)
        page.findViewById<LinearLayout>(R.id.pro_battery).performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, page.next()?.action)
        // The battery row also posts the usage guide with a delay: after 500 ms of looper time,
        // the guide activity is the next intent.
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(SkyUsageDialogActivity::class.java.name, page.next()!!.component!!.className)

        page.findViewById<LinearLayout>(R.id.pro_usage).performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, page.next()?.action)
        // The usage row's guide is not started at once; it appears only after the clock moves 500
        // ms.
        assertNull(page.next())
        looper.idleFor(Duration.ofMillis(500))
        val guide = page.next()!!
        assertEquals(SkyUsageDialogActivity::class.java.name, guide.component!!.className)
        // Building the guide from its own intent checks that its animation is running once the
        // activity is set up.
        val usage = Robolectric.buildActivity(SkyUsageDialogActivity::class.java, guide).setup().get()
        assertTrue((usage.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable).isRunning)

        page.findViewById<LinearLayout>(R.id.pro_bz).performClick()
        // The sound row starts for a result with request code 3. Once the ringer is normal,
        // delivering a result for that intent makes the page re-read the ringer, and the row turns
        // to the enabled label.
        val sound = shadowOf(page).nextStartedActivityForResult
        assertEquals(Settings.ACTION_SOUND_SETTINGS to 3, sound.intent.action to sound.requestCode)
        context.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_NORMAL
        shadowOf(page).receiveResult(sound.intent, 0, null)
        assertEquals("已开启", page.text(R.id.tv_bz))
    }

    @Test
    fun pushSwitchFlipsAndIsKept() {
        val page = protect()
        val switch = page.findViewById<ImageButton>(R.id.iv_check)
        // createdFromResId tells which mipmap the switch shows: img_gb while push is off and
        // img_dk while it is on.
        assertEquals(R.mipmap.img_gb, shadowOf(switch.drawable).createdFromResId)
        switch.performClick()
        assertTrue(SpUtils.getBoolean("isPush"))
        assertEquals(R.mipmap.img_dk, shadowOf(switch.drawable).createdFromResId)
        // A freshly built page also shows img_dk, so the state is read back from SpUtils under
        // isPush when a page is created.
        assertEquals(R.mipmap.img_dk, shadowOf(protect().findViewById<ImageButton>(R.id.iv_check).drawable).createdFromResId)
        switch.performClick()
        assertFalse(SpUtils.getBoolean("isPush"))
        assertEquals(R.mipmap.img_gb, shadowOf(switch.drawable).createdFromResId)
    }

    @Test
    fun rowsOpenWebAboutAndFeedbackScreens() {
        val page = protect()
        // Each row maps to the title and url extras its SkyWebActivity intent must carry, and the
        // two are compared as a pair.
        val web = mapOf(
            R.id.rl_gywm to ("关于我们" to "https://docs.example/about"),
            R.id.rl_ys to ("隐私政策" to "https://docs.example/privacy"),
            R.id.rl_sdk to ("SDK" to "https://docs.example/sdk"),
            R.id.rl_detailed to ("个人信息收集清单" to "https://docs.example/personal-info"),
            R.id.rl_account_unregist to ("账号注销协议" to "https://docs.example/signout_xiaomi_agreement.html")
        )
        // All rows are clicked on the same page; next() consumes each intent, so each following
        // click is checked on its own.
        for ((row, page2) in web) {
            page.findViewById<RelativeLayout>(row).performClick()
            val intent = page.next()!!
            assertEquals(SkyWebActivity::class.java.name, intent.component!!.className)
            assertEquals(page2, intent.getStringExtra("title") to intent.getStringExtra("url"))
        }

        page.findViewById<RelativeLayout>(R.id.rl_invite1).performClick()
        // The about screen is built from the intent the row started, and it shows the version with
        // a V prefix, here V1.0.0.
        val about = Robolectric.buildActivity(SkyAboutUsActivity::class.java, page.next()!!).setup().get()
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())

        page.findViewById<RelativeLayout>(R.id.rl_yjfk).performClick()
        val feedback = page.next()!!
        assertEquals(SkyFeedbackActivity::class.java.name, feedback.component!!.className)
        assertEquals("意见反馈", feedback.getStringExtra("title"))
    }

    @Test
    fun storedAgreementKeyOpensTheSavedAddress() {
        // The saved address sits under the same key that the intent carries as its url extra.
        SpUtils.put("privacy_agreement", "http://127.0.0.1:18080/h5/privacy.html")
        val page = protect()
        PrivacyAgreementAction(page).invoke()
        val intent = page.next()!!
        // The intent carries the key name, not the address; SkyWebActivity resolves the key
        // through SpUtils and loads the saved address into its WebView.
        assertEquals("privacy_agreement", intent.getStringExtra("url"))
        val web = Robolectric.buildActivity(SkyWebActivity::class.java, intent).setup().get()
        assertEquals("隐私协议", web.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("http://127.0.0.1:18080/h5/privacy.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun deleteAccountAsksTwiceThenClosesEverything() {
        // The agreement is accepted and a user is logged in, so deleting has state to clear;
        // MainActivity is built first so that its finishing can be checked too.
        AgreementManager.agreementStatus = true
        SpUtils.put("is_login", true)
        SpUtils.put("login_phone", "13912345678")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = protect()
        // The stored number is masked: of eleven digits, the first three and the last four stay,
        // with four stars in between.
        assertEquals("139****5678", page.text(R.id.tv_phone))
        SpUtils.put("isPush", true)
        page.findViewById<RelativeLayout>(R.id.rl_delete_user).performClick()
        val first = ShadowDialog.getLatestDialog()
        assertEquals("注销提示", first.findViewById<TextView>(R.id.tv_title).text.toString())
        // Cancel dismisses the first dialog without opening another, so the latest dialog is still
        // the same one.
        first.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertFalse(first.isShowing)
        assertSame(first, ShadowDialog.getLatestDialog())

        // The page keeps one instance of each dialog: the second click shows first again, which is
        // why its sure button is clicked directly.
        page.findViewById<RelativeLayout>(R.id.rl_delete_user).performClick()
        first.findViewById<TextView>(R.id.tv_sure).performClick()
        val second = ShadowDialog.getLatestDialog()
        assertEquals("确认注销", second.findViewById<TextView>(R.id.tv_title).text.toString())
        second.findViewById<TextView>(R.id.tv_cancel).performClick()
        // Cancelling the second dialog deletes nothing: after 3 s no toast has appeared and
        // neither activity is finishing.
        looper.idleFor(Duration.ofSeconds(3))
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing || main.isFinishing)

        page.findViewById<RelativeLayout>(R.id.rl_delete_user).performClick()
        first.findViewById<TextView>(R.id.tv_sure).performClick()
        second.findViewById<TextView>(R.id.tv_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // The exit is posted 3 s after the toast: at 2900 ms the page still runs, and the last 100
        // ms finishes both activities.
        looper.idleFor(Duration.ofMillis(2900))
        assertFalse(page.isFinishing)
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(page.isFinishing && main.isFinishing)
        // Deletion turns push off, clears the agreement status and empties the stored phone, so a
        // new page shows the not-logged-in label.
        assertFalse(SpUtils.getBoolean("isPush"))
        assertFalse(AgreementManager.agreementStatus)
        assertEquals("", SpUtils.getString("login_phone"))
        assertEquals("未登录", protect().text(R.id.tv_phone))
    }

    @Test
    fun mineActionsDoWhatTheySay() {
        val page = protect()
        // manufacturer is a writable field on the page, so each action sees the maker set here
        // rather than the device's.
        page.manufacturer = "vivo"
        // For the manufacturer it matches, the action opens that maker's permission manager
        // package and then, after 500 ms, the usage guide; for any other maker it falls back to
        // the app-details settings screen.
        VivoSettingsAction(page).invoke()
        assertEquals("com.vivo.permissionmanager", page.next()!!.component!!.packageName)
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(SkyUsageDialogActivity::class.java.name, page.next()!!.component!!.className)
        page.manufacturer = "OPPO"
        VivoSettingsAction(page).invoke()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.next()?.action)

        page.manufacturer = "Xiaomi"
        // When the manufacturer matches, this action opens a maker-specific permission editor
        // action.
        XiaomiVivoSettingsAction(page).invoke()
        assertEquals("miui.intent.action.APP_PERM_EDITOR", page.next()?.action)
        page.manufacturer = "HUAWEI"
        // With an unmatched manufacturer, the usage action starts nothing at once and shows the
        // guide only after 500 ms.
        XiaomiVivoUsageAction(page).invoke()
        assertNull(page.next())
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(SkyUsageDialogActivity::class.java.name, page.next()!!.component!!.className)

        // Push starts off, so one toggle turns it on both in SpUtils and on the switch image.
        PushToggleAction(page).invoke()
        assertTrue(SpUtils.getBoolean("isPush"))
        assertEquals(R.mipmap.img_dk, shadowOf(page.findViewById<ImageButton>(R.id.iv_check).drawable).createdFromResId)
        // Notifications are turned off, and updateNotifyState re-reads them before the action
        // opens the notification settings screen.
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        page.updateNotifyState()
        OpenNotifySettingsAction(page).invoke()
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", page.next()?.action)
        BatteryOptimizationAction(page).invoke()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, page.next()?.action)

        // Each agreement action passes its own SpUtils key as the url extra, for the web screen to
        // resolve.
        val agreements = listOf(
            PrivacyAgreementAction(page) to "privacy_agreement", UserAgreementAction(page) to "user_agreement",
            SdkListAgreementAction(page) to "sdk_list_agreement", DetailedListAgreementAction(page) to "detailed_list_agreement"
        )
        for ((action, key) in agreements) {
            action.invoke()
            assertEquals(key, page.next()!!.getStringExtra("url"))
        }

        // Confirming the first delete dialog opens the second one; it is dismissed so that the
        // revoke dialog that follows is the latest.
        ShowDeleteAccountDialogAction(page).invoke()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_sure).performClick()
        assertEquals("确认注销", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        ShowRevokeDialogAction(page).invoke()
        val revoke = ShadowDialog.getLatestDialog()
        assertTrue(revoke.findViewById<TextView>(R.id.tv_content).text.contains(context.getString(R.string.app_name)))
        revoke.findViewById<TextView>(R.id.tv_sure).performClick()
        // Confirming revocation shows its own toast and finishes the page after the same 3 s delay
        // as deletion.
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(page.isFinishing)
    }
}
