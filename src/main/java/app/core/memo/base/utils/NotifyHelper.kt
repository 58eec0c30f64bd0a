/*
 * Answers whether the app's notifications are on as a whole and whether one of its channels is on;
 * both must hold for that channel's notifications to show.
 */
package app.core.memo.base.utils

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

object NotifyHelper {
    fun isNotificationEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** False when the channel doesn't exist or the user turned it off. */
    fun isChannelEnabled(context: Context, channelId: String): Boolean {
        // Channels exist only from Android 8, so older versions count as on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        val channel = context.getSystemService(NotificationManager::class.java).getNotificationChannel(channelId)
        return channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
