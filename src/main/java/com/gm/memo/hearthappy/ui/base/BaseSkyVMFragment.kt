/*
 * Adds a view model to BaseSkyFragment: on the first visible resume, lazyLoad copies viewModel
 * into mViewModel and calls observeData before initView and initData, so observers exist before
 * data loads.
 */
package com.gm.memo.hearthappy.ui.base

import android.view.View
import com.gm.memo.hearthappy.vm.base.SkyBaseViewModel

/**
 * ViewModel支持的Fragment
 */

abstract class BaseSkyVMFragment<VM : SkyBaseViewModel> : BaseSkyFragment() {
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    lateinit var mViewModel: VM
    abstract val viewModel: VM
    override fun lazyLoad() {
        // mViewModel is set only here, so reading it before the first lazyLoad throws
        // UninitializedPropertyAccessException.
        mViewModel = viewModel
        observeData()
        super.lazyLoad()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    override fun clearViewCache() {
        viewCache.clear()
    }
    abstract fun observeData()
}
