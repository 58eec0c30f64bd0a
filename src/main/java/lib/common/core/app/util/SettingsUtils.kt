/*
 * Tries a vendor permission screen by component or action and falls back to the app's details
 * screen when no activity handles it.
 */
package lib.common.core.app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Opens the system screen where the user allows the app what the protection page asks for. */
object SettingsUtils {
    /** The app's details screen, on any phone. */
    fun open(activity: Activity) {
        // The "package:" URI names whose details screen to show.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        )
    }

    /** vivo's permission screen for the app, or the app's details screen where it is missing. */
    fun openVivoSettings(activity: Activity) {
        // An explicit component: where that package is absent, startActivity throws
        // ActivityNotFoundException, which openOr catches.
        val intent = Intent().setComponent(
            ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
        ).putExtra("packagename", activity.packageName)
        openOr(activity, intent)
    }

    /** MIUI's permission editor for the app, or the app's details screen where it is missing. */
    fun openXiaomiSettings(activity: Activity) {
        // An implicit action with the package name as an extra; it resolves only where some
        // activity declares that action.
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", activity.packageName)
        openOr(activity, intent)
    }

    private fun openOr(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException falls back; other failures reach the caller.
            open(activity)
        }
    }
}
