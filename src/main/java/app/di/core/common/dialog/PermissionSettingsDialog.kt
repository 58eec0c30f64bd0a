/*
 * Offers the settings screen after a refusal; Confirm and Cancel both dismiss and then tell the
 * listener which one was chosen. The request code is kept in a field, so the reason can be shown
 * whenever the views exist.
 */
package app.di.core.common.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import app.core.main.feature.ui.base.BaseDialog
import com.gm.memo.hearthappy.R

/** After a permission was refused: offers the app's settings screen to allow it there. */
class PermissionSettingsDialog(context: Context, private var requestCode: Int) : BaseDialog(context) {
    interface Callback {
        fun onConfirm()
        fun cancel()
    }

    private var listener: Callback? = null

    fun setListener(listener: Callback) {
        this.listener = listener
    }

    fun setRequestCode(requestCode: Int) {
        this.requestCode = requestCode
        showReason()
    }

    private fun showReason() {
        // Before onCreate the view is missing and the text is skipped; setupViews then shows it
        // from the stored code.
        findViewById<TextView>(R.id.tv_settings_content)?.text = permissionReason(requestCode) + "，请在设置中开启"
    }

    override fun getLayoutId(): Int = R.layout.dialog_permission_settings

    override fun setupViews() {
        showReason()
        findViewById<TextView>(R.id.tv_settings_confirm).setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
        findViewById<TextView>(R.id.tv_settings_cancel).setOnClickListener {
            dismiss()
            listener?.cancel()
        }
    }

    override fun createEnterAnimator(): AnimatorSet? = null
    override fun createExitAnimator(): AnimatorSet? = null
}
