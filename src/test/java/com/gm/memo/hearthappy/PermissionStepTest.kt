/*
 * Drives the checkPermission extension on an activity through its steps. A permission already held
 * runs the action at once, with no dialog. Otherwise an explanation dialog comes first; its
 * confirm stores true under the given key in SpUtils and asks Android, and the action runs only
 * after a grant. After a denial, a settings dialog opens the app details page, and while the key
 * is set later calls go straight to that dialog. Cancelling it clears the key, so the next call
 * explains again, and storage with true goes through the all-files settings screen.
 */
package com.gm.memo.hearthappy

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.TextView
import app.di.modules.checkPermission
import com.gm.memo.hearthappy.ui.mine.SkyAboutUsActivity
import device.id.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionStepTest {
    @get:Rule
    val app = AppRule()

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity and ran starts
     * at zero.
     */
    private val activity = Robolectric.buildActivity(SkyAboutUsActivity::class.java).setup().get()
    private var ran = 0

    /** Android's answer to the request the app made. */
    private fun answer(granted: Boolean) {
        // This answers the last request the app made. A grant is also recorded on the application,
        // so a later check by the app matches the reply it received.
        val request = shadowOf(activity).lastRequestedPermission
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // Every requested permission gets the same result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    @Test
    fun heldPermissionRunsAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        activity.checkPermission("camera", false, 1) { ran++ }
        allowAllFilesAccess()
        activity.checkPermission("storage", true, 0) { ran++ }
        // Both actions ran before checkPermission returned, and no dialog was ever created.
        assertEquals(2, ran)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun explainedFirstThenAskedAndRunWhenGranted() {
        activity.checkPermission("camera", false, 1) { ran++ }
        val explain = ShadowDialog.getLatestDialog()
        assertEquals("需要相机权限，用于拍摄衣物照片", explain.findViewById<TextView>(R.id.tv_permission_content).text.toString())
        explain.findViewById<TextView>(R.id.tv_permission_confirm).performClick()
        // The key is set as soon as confirm is pressed, before Android answers.
        assertTrue(SpUtils.getBoolean("camera"))
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Asking is not enough: the action waits for the reply and runs only once it is a grant.
        assertEquals(0, ran)
        answer(granted = true)
        assertEquals(1, ran)
    }

    @Test
    fun deniedOffersSettingsAndCancelBringsTheExplanationBack() {
        activity.checkPermission("camera", false, 1) { ran++ }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_permission_confirm).performClick()
        answer(granted = false)
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("需要相机权限，用于拍摄衣物照片，请在设置中开启", tip.findViewById<TextView>(R.id.tv_settings_content).text.toString())
        tip.findViewById<TextView>(R.id.tv_settings_confirm).performClick()
        // Confirming the settings dialog opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // With the key still set, this call skips the explanation and shows the settings dialog
        // again.
        activity.checkPermission("camera", false, 1) { ran++ }
        val again = ShadowDialog.getLatestDialog()
        assertEquals("需要相机权限，用于拍摄衣物照片，请在设置中开启", again.findViewById<TextView>(R.id.tv_settings_content).text.toString())
        again.findViewById<TextView>(R.id.tv_settings_cancel).performClick()
        // Cancel clears the key, which is why the next call starts from the explanation.
        assertFalse(SpUtils.getBoolean("camera"))
        activity.checkPermission("camera", false, 1) { ran++ }
        assertEquals("需要相机权限，用于拍摄衣物照片",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_permission_content).text.toString())
        // A denial, a trip to settings and a cancel never run the action.
        assertEquals(0, ran)
    }

    @Test
    fun allFilesAccessIsAskedInTheSystemSettings() {
        allowAllFilesAccess(false)
        activity.checkPermission("storage", true, 0) { ran++ }
        val explain = ShadowDialog.getLatestDialog()
        assertEquals("需要存储权限，用于读取和保存相册中的图片", explain.findViewById<TextView>(R.id.tv_permission_content).text.toString())
        explain.findViewById<TextView>(R.id.tv_permission_confirm).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, request.intent.action)
        // All-files access is asked for by starting the system settings screen for a result with
        // request code 1001, not by a runtime request. The action waits for that result.
        assertEquals(1001, request.requestCode)
        assertEquals(0, ran)
    }
}
