package com.gm.memo.hearthappy.ui.mine

import app.ui.account.RevokeAgreementDialog

internal class ShowRevokeDialogAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        // The dialog is built once and reused; the callback is replaced on every show.
        if (activity.revokeDialog == null) {
            activity.revokeDialog = RevokeAgreementDialog(activity)
        }
        activity.revokeDialog!!.setConfirmListener(RevokeCallback(activity))
        activity.revokeDialog!!.show()
    }
}
