/*
 * A callback that calls the activity's openNotificationSettings method when invoked.
 */
package com.gm.memo.hearthappy.ui.mine

internal class OpenNotifySettingsAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        activity.openNotificationSettings()
    }
}
