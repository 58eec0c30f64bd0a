package com.gm.memo.hearthappy.ui.mine

import lib.base.core.common.ui.widget.dialog.LoginRepository

internal class ShowRevokeDialogAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        // The helper is built once and reused; the callback is replaced on every show.
        if (activity.dialogHelper == null) {
            activity.dialogHelper = LoginRepository(activity)
        }
        activity.dialogHelper!!.setCallback(RevokeCallback(activity))
        activity.dialogHelper!!.show()
    }
}
