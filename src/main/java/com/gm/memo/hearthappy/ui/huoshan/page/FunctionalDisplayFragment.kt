/*
 * Shows a feature promotion screen with a looping Lottie animation, ad slots, a report button and
 * a use button. The animation plays in initView, pauses in onPause and restarts in onResume. The
 * two buttons run through AdUtil first and only open their screens from its callbacks. The
 * "isFirst3" preference is set in initView and read in onResume, so initView must run before the
 * first resume.
 */
package com.gm.memo.hearthappy.ui.huoshan.page

import android.content.Intent
import app.di.modules.AdUtil
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyFragment
import com.gm.memo.hearthappy.ui.huoshan.camera.SimpleSelectPictureBaseVMActivity
import com.gm.memo.hearthappy.ui.mine.SkyFeedbackActivity
import device.id.NativeAdLoader
import device.id.SpUtils
import device.id.ViewClickHelper
import kotlinx.android.synthetic.main.fragment_functional_display.*

class FunctionalDisplayFragment: BaseSkyFragment() {
    // Set to 1 before the picture selector opens, then passed on as its "type" extra.
    private var selectType = 0
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Paired with playAnimation in onResume, so the animation does not run while the fragment
        // is paused.
        lottie_functional_display.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        lottie_functional_display.playAnimation()
        // initView sets the flag and this clears it, so the native ad loads on the first resume
        // after initView and not on later resumes.
        if(SpUtils.getBoolean("isFirst3")){
            SpUtils.put("isFirst3", false)
            AdUtil.loadNativeAd(requireActivity(),fl_a_native)
        }
    }
    override fun initData() {
    }

    override fun getLayoutId() = R.layout.fragment_functional_display

    override fun initView() {
        // This loader gets the whole layout container, while the AdUtil native ad in onResume goes
        // into fl_a_native.
        NativeAdLoader.load(requireActivity(), ll_functional_display_all)
        SpUtils.put("isFirst3", true)

        functional_display_message.text = "打卡爆款漫画 一键化身动漫人物"
        // Image names inside data.json are looked up in this assets folder.
        lottie_functional_display.imageAssetsFolder = "display_mhl/images"
        lottie_functional_display.setAnimation("display_mhl/data.json")
        lottie_functional_display.playAnimation()
        ViewClickHelper.bindClick(tv_jb,object : ViewClickHelper.ClickListener{
            override fun onClick() {
                // The feedback screen opens only when AdUtil calls this block.
                AdUtil.showAdThenFeedback(requireActivity()){
                    startActivity(Intent(requireActivity(),SkyFeedbackActivity::class.java).putExtra("title","投诉举报"))
                }
            }
        })
        ViewClickHelper.bindClick(tv_functional_display_immediate_use,object : ViewClickHelper.ClickListener{
            override fun onClick() {
                AdUtil.showAdThenUse(requireActivity()) {
                    selectType = 1
                    openPictureSelector(selectType)
                }
            }
        })
    }
    private fun openPictureSelector(type: Int) {
            val intent = Intent(
                requireActivity(),
                SimpleSelectPictureBaseVMActivity::class.java
            )
        // Both values reach the selector activity as intent extras; isCameraToGallery is always
        // false here.
        intent.putExtra("type", type)
        intent.putExtra("isCameraToGallery", false)
            startActivity(intent)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
