/*
 * A no-argument callback that starts the about-us activity from the given host activity.
 */
package com.gm.memo.hearthappy.ui.mine

import android.content.Intent

internal class AboutUsAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, SkyAboutUsActivity::class.java))
    }
}
