/*
 * Shows an account-deletion dialog whose title, body and confirm-button texts depend on mode, then
 * loads an ad into the fy_delete_user frame. The confirm button notifies the listener stored by
 * setConfirmListener and then closes the dialog; cancel only closes it.
 */
package app.ui.account

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import app.di.modules.AdUtil
import app.core.main.feature.ui.base.BaseDialog
import com.gm.memo.hearthappy.R

/**
 * description：注销账号弹窗
 */

class DeleteAccountDialog @JvmOverloads constructor(
    context: Context,
    var mode: Int
) : BaseDialog(context) {


    override fun getLayoutId(): Int =R.layout.dialog_delete_account;

    override fun setupViews() {
       // Only mode 1 gets the confirmation wording with a "确定" button. Any other value, such as 0
       // or 2, takes the else branch and shows the warning wording with a "注销" button.
       if (mode==1){
           findViewById<TextView>(R.id.tv_sure).text="确定"
           findViewById<TextView>(R.id.tv_title).text="确认注销"
           // Html.fromHtml turns the font tag into a styled span, so the middle phrase shows in
           // red.
           findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
       }else{
           findViewById<TextView>(R.id.tv_sure).text="注销"
           findViewById<TextView>(R.id.tv_title).text="注销提示"
           findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
       }

        // onConfirm runs before dismiss. If no listener was set, the ?. call skips it and the
        // dialog still closes.
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
           confirmListener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        val adIView = findViewById<FrameLayout>(R.id.fy_delete_user)
        // context() must return an Activity, or this cast throws ClassCastException.
        AdUtil.showAd((context() as Activity), adIView, 1)
    }

    interface ConfirmListener {
        fun onConfirm()
    }

    /**
     * Null until setConfirmListener is called. A later call replaces the earlier listener.
     */
    private var confirmListener: ConfirmListener? = null
    fun setConfirmListener(onClickListen: ConfirmListener) {
        confirmListener = onClickListen
    }

    override fun createEnterAnimator(): AnimatorSet? = null
    override fun createExitAnimator(): AnimatorSet? = null
    override fun getWidthPercent(): Float = 0.8f

}
