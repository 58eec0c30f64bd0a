/*
 * Checks runtime permissions and opens the app's system details page, where a refused permission
 * can be switched on by hand.
 */
package app.di.core.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

/** Runtime permission checks, and the app's settings screen where a refused one can be allowed. */
object PermissionUtils {
    /**
     * True only if every one is granted; an empty array gives true.
     */
    fun isGranted(permissions: Array<String>, context: Context): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun request(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        )
    }
}
