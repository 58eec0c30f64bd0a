/*
 * Fills the dialog from the version fields and wires two buttons. Only the exact string "1" makes
 * the update forced, so "0", "" or any other value leaves it optional.
 */
package lib.common.core.app.ui.dialog.update

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.core.main.feature.ui.base.BaseDialog
import com.gm.memo.hearthappy.R

/**
 * A newer published version: its number and notes; update opens its download address. With
 * mustUpdate "1" the dialog can't be put off.
 */
class UpdateDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: String
) : BaseDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_update

    override fun setupViews() {
        val must = mustUpdate == "1"
        setCancelable(!must)
        // Prefixes V, so "2.1.0" shows as V2.1.0.
        findViewById<TextView>(R.id.tv_update_version).text = "V$versionId"
        findViewById<TextView>(R.id.tv_update_content).text = versionBody
        findViewById<TextView>(R.id.tv_update_cancel).apply {
            visibility = if (must) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
        findViewById<TextView>(R.id.tv_update_confirm).setOnClickListener {
            // The address is opened by whatever app handles ACTION_VIEW for it; a forced dialog is
            // left open afterwards.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            if (!must) dismiss()
        }
    }

    override fun createEnterAnimator(): AnimatorSet? = null
    override fun createExitAnimator(): AnimatorSet? = null
}
