/*
 * Appends pieces to one builder, remembers where the last piece starts, and colors from there to
 * the end; create hands the result to the view.
 */
package com.gm.memo.hearthappy.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/** Builds a TextView's text piece by piece; a style applies to the piece appended last. */
class SpanUtils private constructor(private val view: TextView) {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        // For example, append("Hi ") then append("you") leaves start at 3, so a color covers "you"
        // only.
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(color: Int): SpanUtils {
        // Call append with non-empty text first, because a zero-length exclusive-exclusive span is
        // rejected.
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** Sets the text on the view. */
    fun create(): SpannableStringBuilder {
        view.text = builder
        return builder
    }

    companion object {
        @JvmStatic
        fun with(view: TextView): SpanUtils = SpanUtils(view)
    }
}
