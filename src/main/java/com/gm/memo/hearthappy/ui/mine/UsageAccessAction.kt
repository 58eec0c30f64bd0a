/*
 * A callback that opens the system usage-access settings for a result, then starts a separate
 * dialog activity after a short delay.
 */
package com.gm.memo.hearthappy.ui.mine

import android.content.Intent
import android.provider.Settings

internal class UsageAccessAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        // The result comes back to the activity's onActivityResult with requestCodeUsage as its
        // request code.
        activity.startActivityForResult(intent, activity.requestCodeUsage)
        // Posted 500 ms later on mainHandler, so the dialog activity is launched after the
        // settings intent has already been sent.
        activity.mainHandler.postDelayed({ openUsageDialog(activity) }, 500L)
    }

    private fun openUsageDialog(activity: SkyProtectActivity) {
        activity.startActivity(Intent(activity, SkyUsageDialogActivity::class.java))
    }
}
