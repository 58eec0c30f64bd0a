/*
 * Shows the first-launch consent dialog, whose only ways out are agree and disagree, each reported
 * to the Callback given to show(). The two agreement links open web pages over it without closing
 * it. The constructor is private, so show() is the one way to create it.
 */
package app.core.common.util.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import app.core.main.feature.ui.base.BaseDialog
import app.main.core.common.ui.web.WebLauncher
import com.gm.memo.hearthappy.R

/** The consent asked on the first launch; its links open the two agreements. */
class AgreementDialog private constructor(activity: Activity, private val callback: Callback) :
    BaseDialog(activity) {

    abstract class Callback {
        abstract fun onAgree()
        abstract fun onDisagree()
    }

    override fun getLayoutId(): Int = R.layout.dialog_agreement

    override fun setupViews() {
        // Back and taps outside are ignored, so the user must pick one of the two buttons.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_agreement_user).setOnClickListener {
            WebLauncher.open(context(), "user_agreement", "用户协议")
        }
        findViewById<TextView>(R.id.tv_agreement_privacy).setOnClickListener {
            WebLauncher.open(context(), "privacy_agreement", "隐私政策")
        }
        findViewById<TextView>(R.id.tv_agreement_agree).setOnClickListener {
            // With no exit animator the dismiss is immediate, so the dialog is gone before the
            // callback runs.
            dismiss()
            callback.onAgree()
        }
        findViewById<TextView>(R.id.tv_agreement_disagree).setOnClickListener {
            dismiss()
            callback.onDisagree()
        }
    }

    override fun createEnterAnimator(): AnimatorSet? = null
    override fun createExitAnimator(): AnimatorSet? = null

    companion object {
        fun show(activity: Activity, callback: Callback) {
            AgreementDialog(activity, callback).show()
        }
    }
}
