/*
 * Adds a view model to BaseSkyActivity: initPage creates mViewModel and registers its observers
 * before initViews and initData run, so both can use it.
 */
package com.gm.memo.hearthappy.ui.base

import android.os.Bundle
import com.gm.memo.hearthappy.vm.base.SkyBaseViewModel

abstract class BaseSkyVMActivity<VM : SkyBaseViewModel> : BaseSkyActivity() {
    lateinit var mViewModel: VM
    abstract fun createViewModel(): VM
    abstract fun observeViewModel()
    override fun initPage(savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        observeViewModel()
        super.initPage(savedInstanceState)
    }
}
