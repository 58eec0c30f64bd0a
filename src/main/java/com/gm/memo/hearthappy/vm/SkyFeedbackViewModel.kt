/*
 * Sends feedback through the repository and turns each kind of result into one message for the
 * screen.
 */
package com.gm.memo.hearthappy.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.feedback.repository.SkyFeedbackRepository
import com.gm.memo.hearthappy.bean.SkyFeedbackBean
import com.gm.memo.hearthappy.bean.SkyResultData
import com.gm.memo.hearthappy.vm.base.SkyBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SkyFeedbackViewModel(private val repository: SkyFeedbackRepository) : SkyBaseViewModel() {
    private val submitResult = MutableLiveData<String>()

    /** The message to show once a submission is answered: the server's on success, the error's otherwise. */
    fun getSubmitResult(): LiveData<String> = submitResult

    /**
     * The call runs on the IO dispatcher, and the result is handled back on the main thread, where
     * LiveData.value may be set.
     */
    fun submitFeedback(data: SkyFeedbackBean) = request {
        // Null server data and a null exception message fall back to fixed success and failure
        // texts.
        when (val result = withContext(Dispatchers.IO) { repository.feedback(data) }) {
            is SkyResultData.Success -> submitResult.value = result.data ?: "提交成功"
            is SkyResultData.Error -> submitResult.value = result.exception.message ?: "提交失败"
            is SkyResultData.ErrorMessage -> submitResult.value = result.message
        }
    }
}
