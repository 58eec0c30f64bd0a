/*
 * Runs SMS-code and login requests through LoginRepository on the IO dispatcher, then sorts each
 * SkyResultData result: success payloads go to smsResult or loginResult, and both failure kinds go
 * to the shared errorMessage.
 */
package com.gm.memo.hearthappy.ui.login

import androidx.lifecycle.MutableLiveData
import com.gm.memo.hearthappy.bean.SkyResultData
import com.gm.memo.hearthappy.bean.ZYTokenBean
import com.gm.memo.hearthappy.vm.base.SkyBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.main.core.common.ui.login.LoginRepository

class LoginViewModel constructor(private val loginRepository: LoginRepository) : SkyBaseViewModel() {

    /**
     * 使用MutableLiveData封装LiveData对象
     */
    val smsResult = MutableLiveData<Any>()
    val loginResult = MutableLiveData<ZYTokenBean>()

    /**MutableLiveData不写初始值，就不会回调observe方法 */
    val errorMessage = MutableLiveData<String>()

    fun getSMS(headers: Map<String, Any>, phone: String, from: String) = request {
        // Setting value after withContext assumes the block given to request resumes on the main
        // thread, since MutableLiveData.value must be set there.
        when (val data = withContext(Dispatchers.IO) { loginRepository.getSMS(headers, phone, from) }) {
            is SkyResultData.Success -> smsResult.value = data.data
            is SkyResultData.Error -> errorMessage.value = data.exception.message
            is SkyResultData.ErrorMessage -> errorMessage.value = data.message
        }
    }

    fun login(map: Map<String, Any>, phone: String, code: String) = request {
        // An Error whose exception has no message posts null to errorMessage, so its observers
        // must accept null from either call.
        when (val data = withContext(Dispatchers.IO) { loginRepository.login(map, phone, code) }) {
            is SkyResultData.Success -> {
                loginResult.value = data.data

            }
            is SkyResultData.Error -> errorMessage.value = data.exception.message
            is SkyResultData.ErrorMessage -> errorMessage.value = data.message
        }
    }
}
