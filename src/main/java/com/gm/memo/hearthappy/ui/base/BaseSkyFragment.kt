/*
 * Base fragment: it inflates a subclass layout, sets the status bar font from the isNight
 * preference on every resume, and holds back initView and initData until the first resume at which
 * the fragment is not hidden. The loaded flag is cleared in onDestroyView so that a recreated view
 * loads again. Registration with PluginManager in onCreateView is paired with removal in
 * onDestroyView.
 */
package com.gm.memo.hearthappy.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import device.id.SpUtils
import plugin.res.PluginManager

abstract class BaseSkyFragment : Fragment() {
    private var isDataLoaded = false
    private val cachedViews: MutableMap<Int, View?> = mutableMapOf()

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        PluginManager.getInstance().addActivity(activity)
        // With attachToRoot false, the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        // The view's destroyable views are released as it goes, not when it is made.
        view?.let { PluginManager.getInstance().destroyViews(it) }
        super.onDestroyView()
        isDataLoaded = false // 重置标志位
        PluginManager.getInstance().removeActivity(activity)
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // Dark status bar text in day mode; light text when isNight is true.
        if (!SpUtils.getBoolean("isNight", false)){
            ImmersionBar.with(this).statusBarDarkFont(true).init()
        }else ImmersionBar.with(this).statusBarDarkFont(false).init()

        // A fragment resumed while hidden skips loading until a later resume finds it visible.
        if (!isDataLoaded && !isHidden) { // 确保在可见时加载数据
            lazyLoad()
            isDataLoaded = true
        }
    }

    open fun lazyLoad() {
        initView()
        initData()
    }

    open fun clearViewCache() {
        cachedViews.clear()
    }
}
