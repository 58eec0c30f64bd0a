/*
 * Gives every view model one way to launch work tied to its lifecycle; the returned Job lets a
 * caller cancel a single request.
 */
package com.gm.memo.hearthappy.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class SkyBaseViewModel : ViewModel() {
    /** Runs a request on the main thread, ended with the view model. */
    fun request(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch { block() }
}
