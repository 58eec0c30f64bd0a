/*
 * setOnClickListener replaces any earlier listener, so binding a view twice keeps only the last
 * one.
 */
package device.id

import android.view.View

/** Binds a view's clicks to a listener. */
object ViewClickHelper {
    interface ClickListener {
        fun onClick()
    }

    @JvmStatic
    fun bindClick(view: View, listener: ClickListener) {
        view.setOnClickListener { listener.onClick() }
    }
}
