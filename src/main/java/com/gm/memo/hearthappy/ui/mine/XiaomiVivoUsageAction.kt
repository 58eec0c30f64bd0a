/*
 * Opens the Xiaomi or vivo settings screen by exact manufacturer match, then queues the usage
 * animation screen 500 ms later on the activity's main handler. Other manufacturers skip the
 * settings but still get the animation.
 */
package com.gm.memo.hearthappy.ui.mine

import android.content.Intent
import android.os.Build
import lib.common.core.app.util.SettingsUtils

class XiaomiVivoUsageAction(private val activity: SkyProtectActivity) : () -> Unit {
    override fun invoke() {
        if ("Xiaomi" == activity.manufacturer) {
            SettingsUtils.openXiaomiSettings(activity)
        }
        if ("vivo" == activity.manufacturer) {
            SettingsUtils.openVivoSettings(activity)
            // vivo models whose name starts with vivo Y55 return here, so the animation screen is
            // never posted for them.
            if (
                Build.MODEL.startsWith("vivo Y55")
            ) {
                return
            }
        }
        activity.mainHandler.postDelayed({
            openUsageDialog(activity)
        }, 500L)
    }

    companion object {
        fun openUsageDialog(activity: SkyProtectActivity) {
            val dialogIntent = Intent(activity, SkyUsageDialogActivity::class.java)
            activity.startActivity(dialogIntent)
        }
    }
}
