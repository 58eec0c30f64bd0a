/*
 * Base for the app's dialogs: subclasses give the layout, the view setup and the animators, and
 * this class builds the window once and runs the animators around show and dismiss. Dismissal
 * waits for the exit animator to end.
 */
package app.core.main.feature.ui.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.gm.memo.hearthappy.R

/**
 * The app's dialogs: a layout, its views set up once, a width as a share of the screen, the dim
 * behind it and optional enter and exit animations.
 */
abstract class BaseDialog(private val ownerContext: Context) : Dialog(ownerContext, R.style.AppDialog) {

    abstract fun getLayoutId(): Int

    abstract fun setupViews()

    abstract fun createEnterAnimator(): AnimatorSet?

    abstract fun createExitAnimator(): AnimatorSet?

    open fun getWidthPercent(): Float = 0.8f

    open fun dimAmount(): Float = 0.5f

    /** The context the dialog was made with (an Activity for every dialog of the app). */
    fun context(): Context = ownerContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // The width is a share of the screen, e.g. 1080 px at 0.8 gives 864 px; the height follows
        // the content.
        window?.setLayout(
            (ownerContext.resources.displayMetrics.widthPixels * getWidthPercent()).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setDimAmount(dimAmount())
        // Runs last, so the layout's views exist when subclasses look them up.
        setupViews()
    }

    override fun show() {
        // Comes first, because the first show creates the dialog and its decor view, which the
        // animator targets.
        super.show()
        createEnterAnimator()?.apply {
            setTarget(window?.decorView)
            start()
        }
    }

    override fun dismiss() {
        val exit = createExitAnimator() ?: return super.dismiss()
        exit.setTarget(window?.decorView)
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Calls Dialog's own dismiss, not this override, which would start the animator
                // again.
                super@BaseDialog.dismiss()
            }
        })
        exit.start()
    }
}
