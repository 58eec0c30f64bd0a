/*
 * Reads the manifest meta-data bundle; a missing bundle or key gives an empty string.
 */
package lib.common.core.app.util

import android.content.Context
import android.content.pm.PackageManager

/** The channel the app was published through: the manifest's UMENG_CHANNEL setting. */
object ChannelUtils {
    fun getChannelName(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL").orEmpty()
}
