/*
 * Gives a Fragment typed getters for views of its layout. Each read runs findViewById again, and
 * requireView throws if the fragment has no view yet or no longer has one.
 */
package kotlinx.android.synthetic.main.fragment_functional_display

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.gm.memo.hearthappy.R

// The views of fragment_functional_display by their ids, as the Kotlin Android Extensions plugin
// would give them (no compiler plugin does this in the Maven build).

val Fragment.ll_functional_display_all: LinearLayout
    get() = requireView().findViewById(R.id.ll_functional_display_all)

/**
 * Nothing is cached: each access searches the view tree anew, so code that reads one of these in a
 * loop can keep it in a local.
 */
val Fragment.lottie_functional_display: LottieAnimationView
    get() = requireView().findViewById(R.id.lottie_functional_display)

val Fragment.functional_display_message: TextView
    get() = requireView().findViewById(R.id.functional_display_message)

val Fragment.tv_jb: TextView
    get() = requireView().findViewById(R.id.tv_jb)

val Fragment.tv_functional_display_immediate_use: TextView
    get() = requireView().findViewById(R.id.tv_functional_display_immediate_use)

val Fragment.fl_a_native: FrameLayout
    get() = requireView().findViewById(R.id.fl_a_native)
