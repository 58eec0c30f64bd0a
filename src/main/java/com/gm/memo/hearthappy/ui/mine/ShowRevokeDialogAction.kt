package com.gm.memo.hearthappy.ui.mine

import app.ui.account.RevokeAgreementDialog

internal class ShowRevokeDialogAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        // The helper is built once and reused; the callback is replaced on every show.
        if (activity.dialogHelper == null) {
            activity.dialogHelper = RevokeAgreementDialog(activity)
        }
        activity.dialogHelper!!.setConfirmListener(RevokeCallback(activity))
        activity.dialogHelper!!.show()
    }
}
