/*
 * Reads the app's own package info; a null versionName comes back as an empty string.
 */
package device.id

import com.gm.memo.hearthappy.app.SkyMyApplication

object AppVersionUtils {
    /** The manifest's versionName, e.g. "1.0.0". */
    @JvmStatic
    fun getVersionName(): String {
        val context = SkyMyApplication.getInstance()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
