/*
 * Confirm listener for the delete-account dialog; on confirmation it calls the activity's
 * showCancelDialog.
 */
package com.gm.memo.hearthappy.ui.mine

import app.ui.account.DeleteAccountDialog

internal class CancelConfirmCallback(
    private val activity: SkyProtectActivity
) : DeleteAccountDialog.ConfirmListener {
    override fun onConfirm() {
        activity.showCancelDialog()
    }
}
