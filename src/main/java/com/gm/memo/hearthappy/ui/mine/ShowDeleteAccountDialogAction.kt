/*
 * A callback that creates the activity's delete-account dialog on first use, keeps it on the
 * activity for reuse, and shows it.
 */
package com.gm.memo.hearthappy.ui.mine

import app.ui.account.DeleteAccountDialog

internal class ShowDeleteAccountDialogAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        if (activity.dialog == null) {
            activity.dialog = DeleteAccountDialog(activity, 0)
        }
        // Sets a fresh confirm listener on every show, whether the dialog is new or reused.
        activity.dialog!!.setConfirmListener(CancelConfirmCallback(activity))
        activity.dialog!!.show()
    }
}
