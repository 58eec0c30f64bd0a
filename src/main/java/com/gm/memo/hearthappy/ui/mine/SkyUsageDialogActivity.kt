/*
 * Shows a bottom-anchored, full-width, content-height screen that plays the frame animation from
 * its layout, starting it on creation and stopping it on destroy.
 */
package com.gm.memo.hearthappy.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.gm.memo.hearthappy.R

class SkyUsageDialogActivity : AppCompatActivity() {

    private var animDrawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_usage_anim)

        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp

        val ivAnim = findViewById<ImageView>(R.id.iv_usage_anim)
        // The image's drawable must be an AnimationDrawable; any other type makes this cast throw
        // and creation fail.
        animDrawable = ivAnim.drawable as AnimationDrawable
        animDrawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The animation is stopped only if it is still running.
        animDrawable?.takeIf { it.isRunning }?.stop()
    }
}
