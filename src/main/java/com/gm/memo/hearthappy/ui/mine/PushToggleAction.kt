/*
 * A callback that toggles the stored push preference when invoked.
 */
package com.gm.memo.hearthappy.ui.mine

import android.widget.ImageButton
import com.gm.memo.hearthappy.R
import device.id.SpUtils

internal class PushToggleAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        // Saves the opposite of the button's current selected state, so a selected button saves
        // false; the refresh then brings the switch in line with the saved value.
        SpUtils.put("isPush", !activity.findViewById<ImageButton>(R.id.iv_check).isSelected)
        activity.updatePushSwitch()
    }
}
