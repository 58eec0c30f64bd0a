// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout), which no registry serves.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A row over its menu: the first child is the menu, at the end; the last child is the row, which
 * a horizontal drag slides aside to show the menu, and [close] slides back.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var startX = 0f
    private var dragging = false

    private val mainView get() = getChildAt(childCount - 1)
    private val menuWidth get() = getChildAt(0).width.toFloat()

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                startX = mainView.translationX
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) {
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // Only a leftward drag is handled; the library also reads the dragEdge and mode
            // attributes, which this stub ignores.
            MotionEvent.ACTION_MOVE -> mainView.translationX = (startX + ev.x - downX).coerceIn(-menuWidth, 0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (mainView.translationX < -menuWidth / 2) mainView.animate().translationX(-menuWidth) else close(true)
        }
        return true
    }

    fun close(animation: Boolean) {
        if (animation) mainView.animate().translationX(0f) else mainView.translationX = 0f
    }
}
