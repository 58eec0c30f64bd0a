/*
 * Invoking this function object asks the activity to request battery-optimization exemption.
 */
package com.gm.memo.hearthappy.ui.mine

class BatteryOptimizationAction(private val activity: SkyProtectActivity) : () -> Unit {
    override fun invoke() {
        activity.requestIgnoreBatteryOptimization()
    }
}
