/*
 * A callback that opens the detailed-list agreement page through WebLauncher, passing two fixed
 * strings.
 */
package com.gm.memo.hearthappy.ui.mine

import app.main.core.common.ui.web.WebLauncher

internal class DetailedListAgreementAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        WebLauncher.open(activity, "detailed_list_agreement", "收集个人信息明示清单")
    }
}
