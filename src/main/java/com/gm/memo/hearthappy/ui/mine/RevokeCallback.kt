/*
 * Confirm listener for the revoke dialog: it shows a toast, then schedules the activity's exit.
 */
package com.gm.memo.hearthappy.ui.mine

import android.widget.Toast
import app.ui.account.RevokeAgreementDialog

internal class RevokeCallback(
    private val activity: SkyProtectActivity
) : RevokeAgreementDialog.ConfirmListener {
    override fun onClick() {
        Toast.makeText(activity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
        // Posts exitRunnable on delayHandler to run 3000 ms later, which matches the 3s stated in
        // the toast.
        activity.delayHandler.postDelayed(activity.exitRunnable, 3000L)
    }
}
