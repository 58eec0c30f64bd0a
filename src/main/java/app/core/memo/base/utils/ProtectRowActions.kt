/*
 * Routes each row tap of the protection page to the ui.mine action that opens the next screen.
 * Each call makes a fresh action for the activity and invokes it once.
 */
package app.core.memo.base.utils

import android.os.Handler
import com.gm.memo.hearthappy.ui.mine.AboutUsAction
import com.gm.memo.hearthappy.ui.mine.FeedbackAction
import com.gm.memo.hearthappy.ui.mine.SkyProtectActivity
import com.gm.memo.hearthappy.ui.mine.SkyProtectUpdateClick
import com.gm.memo.hearthappy.ui.mine.UsageAccessAction

/** The protection page's rows that lead on to another screen, through its ui.mine actions. */
object ProtectRowActions {
    /** Usage access: the system screen (answering under requestCode), then the guide over it. */
    fun openUsageAccess(activity: SkyProtectActivity, handler: Handler, requestCode: Int) {
        UsageAccessAction(activity).invoke()
    }

    /** true: the update check; false: the about screen with the version. */
    fun showVersionDialog(activity: SkyProtectActivity, checkUpdate: Boolean) {
        // One entry point serves two rows, told apart by the flag.
        if (checkUpdate) SkyProtectUpdateClick(activity).invoke() else AboutUsAction(activity).invoke()
    }

    fun showFeedbackTypeDialog(activity: SkyProtectActivity) {
        FeedbackAction(activity).invoke()
    }
}
