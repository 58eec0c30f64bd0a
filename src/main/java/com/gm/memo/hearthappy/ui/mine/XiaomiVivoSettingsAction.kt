/*
 * Opens the Xiaomi or vivo settings screen, chosen by an exact, case-sensitive match on the
 * activity's manufacturer. It then posts the usage animation screen 500 ms later on the main
 * handler. Manufacturers matching neither string open no settings but still get the animation.
 */
package com.gm.memo.hearthappy.ui.mine

import android.content.Intent
import android.os.Build
import lib.common.core.app.util.SettingsUtils

class XiaomiVivoSettingsAction(private val activity: SkyProtectActivity) : () -> Unit {
    override fun invoke() {
        if ("Xiaomi" == activity.manufacturer) {
            SettingsUtils.openXiaomiSettings(activity)
        }
        if ("vivo" == activity.manufacturer) {
            SettingsUtils.openVivoSettings(activity)
            // Models whose name starts with vivo Y55 return here, so no animation screen is queued
            // for them.
            if (
                Build.MODEL.startsWith("vivo Y55")
            ) {
                return
            }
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
