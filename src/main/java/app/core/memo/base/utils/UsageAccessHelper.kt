package app.core.memo.base.utils

import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * Reads two switches the user sets in the system: the app-op for usage stats and the background
 * restriction on battery use.
 */
object UsageAccessHelper {
    /** The usage access the user grants in the system's usage access screen. */
    fun isUsageStatsGranted(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Only MODE_ALLOWED counts, so MODE_DEFAULT or MODE_IGNORED read as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    /** Whether the app may use the battery in the background (not restricted by the user). */
    fun isBatteryUsageAllowed(context: Context): Boolean {
        // The restriction exists only from Android 9, so older versions always allow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return true
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return !activityManager.isBackgroundRestricted
    }
}
