/*
 * Shows a dimmed confirmation dialog for deleting a wardrobe entry and loads an ad into a frame
 * inside it. The caller registers an OnDeleteClickListener. Cancel only closes the dialog, while
 * delete calls the listener and then closes it.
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

/** 删除衣橱确认弹窗：取消 / 删除 */
class WardrobeDeleteDialog(mContext: Context) : BaseDialog(mContext) {
    interface OnDeleteClickListener {
        fun delete()
    }

    /**
     * Null until setOnDeleteClickListener is called, so a delete tap before then only dismisses.
     */
    private var onClickListener: OnDeleteClickListener? = null

    fun setOnDeleteClickListener(onClickListener: OnDeleteClickListener) {
        this.onClickListener = onClickListener
    }

    // 布局资源 id
    override fun getLayoutId() = R.layout.dialog_wardrobe_delete

    private val context = mContext
    override fun setupViews() {
        AdUtil.onClick(findViewById<TextView>(R.id.tv_delete_wardrobe_cancel)) { dismiss() }
        val fl_ad_delete_wardrobe: FrameLayout = findViewById<FrameLayout>(R.id.fl_ad_delete_wardrobe)
        // The context passed to the constructor has to be an Activity for this cast.
        AdUtil.showAd(context as Activity,fl_ad_delete_wardrobe,1)
        AdUtil.onClick(findViewById<TextView>(R.id.tv_delete_wardrobe_delete)) {
            onClickListener?.delete()
            dismiss()
        }
    }

    override fun dimAmount() = 0.8f
    override fun createEnterAnimator(): AnimatorSet? = null
    override fun createExitAnimator(): AnimatorSet? = null
}
