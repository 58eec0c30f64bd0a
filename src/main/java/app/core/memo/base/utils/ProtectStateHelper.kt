/*
 * Checks the overlay permission, the channel's heads-up and sound, battery optimisation and ringer
 * mode for the protection page. Each vivo form turns its yes/no twin into 0 or 1.
 */
package app.core.memo.base.utils

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

/**
 * The states the protection page shows. The vivo forms answer 1 for "not yet", 0 for "done"; the
 * heads-up and sound states are those of the app's notification channel "zy".
 */
object ProtectStateHelper {
    fun isFixStateOther(context: Context): Boolean = Settings.canDrawOverlays(context)

    fun getFixStateVivo(context: Context): Int = if (isFixStateOther(context)) 0 else 1

    fun isHeadsUpXiaomi(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        val channel = appChannel(context)
        // IMPORTANCE_HIGH or above counts as heads-up. The channel is created at
        // IMPORTANCE_DEFAULT, so this reads false, and getHeadsUpStateVivo gives 1, until the user
        // raises it.
        return channel != null && channel.importance >= NotificationManager.IMPORTANCE_HIGH
    }

    fun getHeadsUpStateVivo(context: Context): Int = if (isHeadsUpXiaomi(context)) 0 else 1

    fun isSoundEnabledXiaomi(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        // A missing channel reads as no sound.
        return appChannel(context)?.sound != null
    }

    fun getSoundStateVivo(context: Context): Int = if (isSoundEnabledXiaomi(context)) 0 else 1

    fun isBatteryWhitelisted(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

    /**
     * Null when the channel doesn't exist; the API exists only from Android 8, so callers check
     * the version first.
     */
    private fun appChannel(context: Context) =
        context.getSystemService(NotificationManager::class.java).getNotificationChannel("zy")

    /** The buzzer sounds unless the phone is set to silent or vibrate. */
    fun isBuzzerEnabled(context: Context): Boolean =
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode == AudioManager.RINGER_MODE_NORMAL
}
