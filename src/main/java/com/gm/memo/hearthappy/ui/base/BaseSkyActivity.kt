/*
 * Base activity: it sets the theme, registers the activity with CoreAppActivityUtil and
 * PluginManager, inflates the subclass layout, locks portrait and sets up the status bar. It then
 * runs initViews and initData in that order, and onDestroy undoes the registrations.
 */
package com.gm.memo.hearthappy.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.androidx.utilcode.CoreAppActivityUtil
import com.gm.memo.hearthappy.R
import com.gyf.immersionbar.ImmersionBar
import plugin.res.PluginManager

/**
 * Activity 基类
 */
abstract class BaseSkyActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so that it applies to the window and to
        // the views inflated afterwards.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        CoreAppActivityUtil.getInstance().addActivity(this)
        PluginManager.getInstance().addActivity(this)
        // The content view is set before initPage so that findViewById calls in a subclass's
        // initViews find their views.
        setContentView(getLayoutId())

        try {
            // Any exception from locking portrait is swallowed so that creation carries on.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }


        //沉浸式状态栏
        initImmersionBar()
        initPage(savedInstanceState)
    }


    open fun initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.nav_bar_color).init()
    }


    /**
     * 初始化页面
     */
    open fun initPage(savedInstanceState: Bundle?) {
        // initViews runs before initData, so data code can rely on the views being set up.
        initViews(savedInstanceState)
        initData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onDestroy() {
        super.onDestroy()
        //销毁时释放资源
        PluginManager.getInstance().destroyActivity(this)
        PluginManager.getInstance().removeActivity(this)
        CoreAppActivityUtil.getInstance().finishActivity(this)
    }


}
