package app.di.core.common.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import app.core.main.feature.ui.base.BaseDialog
import com.gm.memo.hearthappy.R

/** After a permission was refused: offers the app's settings screen to allow it there. */
class LoginRepository(context: Context, requestCode: Int) : BaseDialog(context) {
    interface Callback {
        fun onConfirm()
        fun cancel()
    }

    private var listener: Callback? = null
    private var reason = permissionReason(requestCode)

    fun setListener(listener: Callback) {
        this.listener = listener
    }

    fun setRequestCode(requestCode: Int) {
        reason = permissionReason(requestCode)
        findViewById<TextView>(R.id.tv_settings_content)?.text = "$reason，请在设置中开启"
    }

    override fun getLayoutId(): Int = R.layout.dialog_permission_settings

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_settings_content).text = "$reason，请在设置中开启"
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
