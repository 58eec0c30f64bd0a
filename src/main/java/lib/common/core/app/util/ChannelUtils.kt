package lib.common.core.app.util

import android.content.Context

/** The channel the app was published through: the manifest's UMENG_CHANNEL setting. */
object ChannelUtils {
    fun getChannelName(context: Context): String =
        context.applicationInfo.metaData?.getString("UMENG_CHANNEL").orEmpty()
}
