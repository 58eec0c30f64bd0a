/*
 * A callback that starts the feedback activity, putting a fixed string into the intent under the
 * "title" extra.
 */
package com.gm.memo.hearthappy.ui.mine

import android.content.Intent

internal class FeedbackAction(
    private val activity: SkyProtectActivity
) : () -> Unit {
    override fun invoke() {
        activity.startActivity(
            Intent(activity, SkyFeedbackActivity::class.java)
                .putExtra("title", "意见反馈")
        )
    }
}
