/*
 * A callback that opens the user agreement page through WebLauncher, passing two fixed strings.
 */
package com.gm.memo.hearthappy.ui.mine

import app.main.core.common.ui.web.WebLauncher

internal class UserAgreementAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        WebLauncher.open(activity, "user_agreement", "用户协议")
    }
}
