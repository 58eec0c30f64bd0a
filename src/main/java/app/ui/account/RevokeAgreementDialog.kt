/*
 * Shows a dialog asking the user to confirm revoking consent to the privacy policy and user
 * agreement, then loads an ad into the fy_delete frame. The body text is assembled from fixed
 * pieces with the app name from resources between them. Confirm notifies the listener stored by
 * setConfirmListener and then closes the dialog; cancel only closes it.
 */
package app.ui.account

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.di.modules.AdUtil
import app.core.main.feature.ui.base.BaseDialog
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.utils.SpanUtils

/**
 * description：撤销同意协议弹窗
 */

class RevokeAgreementDialog @JvmOverloads constructor(context: Context) : BaseDialog(context) {


    override fun getLayoutId(): Int = R.layout.dialog_revoke_agreement

    override fun setupViews() {
        val tips = findViewById<TextView>(R.id.tv_sure)
        // onClick fires before dismiss. With no listener set, the ?. call skips it and the dialog
        // still closes.
        tips.setOnClickListener {
            confirmListener?.onClick()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        // The pieces are appended in order, with R.string.app_name read three times, and create()
        // is called once at the end.
        SpanUtils.with(findViewById<TextView>(R.id.tv_content)).apply {
            append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            append(context.getString(R.string.app_name))
            append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            append(context.getString(R.string.app_name))
            append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            append(context.getString(R.string.app_name))
            append("的服务。确定撤销?")
        }.create()

        val adIView = findViewById<FrameLayout>(R.id.fy_delete)
        // The cast throws ClassCastException unless context() is an Activity.
        AdUtil.showAd((context() as Activity), adIView, 1)
    }

    interface ConfirmListener {
        fun onClick()
    }

    /**
     * Stays null until setConfirmListener is called. Each call overwrites the previous listener.
     */
    private var confirmListener: ConfirmListener? = null
    fun setConfirmListener(onClickListen: ConfirmListener) {
        confirmListener = onClickListen
    }

    override fun createEnterAnimator(): AnimatorSet? = null
    override fun createExitAnimator(): AnimatorSet? = null
    override fun getWidthPercent(): Float = 0.8f

}
