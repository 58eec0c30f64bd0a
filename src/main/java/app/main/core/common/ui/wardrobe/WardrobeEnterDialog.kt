/*
 * Lets the user choose between capturing and importing on entering the wardrobe. The dialog is
 * dimmed, loads an ad into a frame and closes on an outside tap. The caller sets an
 * OnEnterClickListener, and each choice calls its listener method before dismissing.
 */
package app.main.core.common.ui.wardrobe

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.gm.memo.hearthappy.R
import app.di.modules.AdUtil
import app.core.main.feature.ui.base.BaseDialog

/**
 * 衣橱入口选择：拍摄 / 导入
 */
class WardrobeEnterDialog(mContext: Context) : BaseDialog(mContext) {
    interface OnEnterClickListener {
        fun onCapture()
        fun onImport()
    }

    /**
     * Stays null if no listener is set, so either button then only dismisses.
     */
    private var onClickListener: OnEnterClickListener? = null

    fun setOnEnterClickListener(onClickListener: OnEnterClickListener) {
        this.onClickListener = onClickListener
    }

    // 布局资源 id
    override fun getLayoutId() = R.layout.dialog_wardrobe_enter

    private val context = mContext
    override fun setupViews() {
        val fl_ad_wardrobe_enter: FrameLayout = findViewById<FrameLayout>(R.id.fl_ad_wardrobe_enter)
        AdUtil.showAd(context as Activity,fl_ad_wardrobe_enter,1)
        // An outside tap closes the dialog without calling either listener method.
        setCanceledOnTouchOutside(true)
        AdUtil.onClick(findViewById<TextView>(R.id.tv_wardrobe_enter_capture)) { onClickListener?.onCapture(); dismiss() }
        AdUtil.onClick(findViewById<TextView>(R.id.tv_wardrobe_enter_import)) { onClickListener?.onImport(); dismiss() }
    }

    override fun dimAmount() = 0.8f
    override fun createEnterAnimator(): AnimatorSet? = null
    override fun createExitAnimator(): AnimatorSet? = null
}
