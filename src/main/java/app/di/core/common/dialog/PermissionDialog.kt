/*
 * Shows the reason for a permission before the system prompt; Confirm dismisses and tells the
 * listener, Cancel only dismisses. The reason text comes from permissionReason, which
 * PermissionSettingsDialog shares.
 */
package app.di.core.common.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import app.core.main.feature.ui.base.BaseDialog
import com.gm.memo.hearthappy.R

/** Explains why the app asks for a permission before Android asks for it. */
class PermissionDialog(context: Context) : BaseDialog(context) {
    interface Callback {
        fun onConfirm()
    }

    private var listener: Callback? = null

    fun setListener(listener: Callback) {
        this.listener = listener
    }

    /** Request code 1 asks for the camera, any other for storage. */
    fun setRequestCode(requestCode: Int) {
        // Needs the dialog shown first, because its views exist only once onCreate has set the
        // layout.
        findViewById<TextView>(R.id.tv_permission_content).text = permissionReason(requestCode)
    }

    override fun getLayoutId(): Int = R.layout.dialog_permission

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_permission_confirm).setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
        findViewById<TextView>(R.id.tv_permission_cancel).setOnClickListener { dismiss() }
    }

    override fun createEnterAnimator(): AnimatorSet? = null
    override fun createExitAnimator(): AnimatorSet? = null
}

/**
 * For example, 1 gives the camera text, and 2 or any other code gives the storage text.
 */
internal fun permissionReason(requestCode: Int) =
    if (requestCode == 1) "需要相机权限，用于拍摄衣物照片" else "需要存储权限，用于读取和保存相册中的图片"
