/*
 * A callback that opens the privacy agreement page through WebLauncher, passing two fixed strings.
 */
package com.gm.memo.hearthappy.ui.mine

import app.main.core.common.ui.web.WebLauncher

internal class PrivacyAgreementAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        WebLauncher.open(activity, "privacy_agreement", "隐私协议")
    }
}
