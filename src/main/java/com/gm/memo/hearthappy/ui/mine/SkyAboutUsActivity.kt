/*
 * Shows a static about screen: initViews wires the back arrow to close the activity, and initData
 * fills in the top bar, the title and the app version label.
 */
package com.gm.memo.hearthappy.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyActivity

import device.id.AppVersionUtils
import device.id.NativeAdLoader

class SkyAboutUsActivity : BaseSkyActivity(){
    override fun getLayoutId(): Int = R.layout.activity_about_us
    override fun initViews(savedInstanceState: Bundle?) {

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClick(it)
        }
    }

    override fun initData() {
        NativeAdLoader.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The label is the version name with a V in front, so a version name of 1.2.0 shows as
        // V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + AppVersionUtils.getVersionName()

    }
    fun onBackClick(view: View) {
        finish()
    }

}
