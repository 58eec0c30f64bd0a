/*
 * Opens a settings screen when invoked and, 500 ms later, launches the usage animation screen
 * through the activity's main handler. A manufacturer exactly equal to vivo gets the vivo
 * settings, and models starting with vivo Y55 return before the animation is posted. Any other
 * manufacturer gets the generic settings.
 */
package com.gm.memo.hearthappy.ui.mine

import android.content.Intent
import android.os.Build
import lib.common.core.app.util.SettingsUtils

class VivoSettingsAction(private val activity: SkyProtectActivity) : () -> Unit {
    override fun invoke() {
        if ("vivo" == activity.manufacturer) {
            SettingsUtils.openVivoSettings(activity)
            if (
                Build.MODEL.startsWith("vivo Y55")
            ) {
                return
            }
        } else {
            SettingsUtils.open(activity)
        }
        val handler = activity.mainHandler
        handler.postDelayed({ openUsageDialog(activity) }, 500L)
    }

    companion object {
        fun openUsageDialog(activity: SkyProtectActivity) {
            activity.startActivity(Intent(activity, SkyUsageDialogActivity::class.java))
        }
    }
}
