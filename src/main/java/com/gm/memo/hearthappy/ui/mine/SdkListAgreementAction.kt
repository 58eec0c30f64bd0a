/*
 * A callback that opens the third-party SDK list page through WebLauncher, passing two fixed
 * strings.
 */
package com.gm.memo.hearthappy.ui.mine

import app.main.core.common.ui.web.WebLauncher

internal class SdkListAgreementAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        WebLauncher.open(activity, "sdk_list_agreement", "第三方SDK列表")
    }
}
