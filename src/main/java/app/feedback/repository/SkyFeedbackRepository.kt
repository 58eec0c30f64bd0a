/*
 * Sends a feedback submission to the remote data source and hands its result back to the caller.
 */
package app.feedback.repository

import app.feedback.repository.datasource.SkyRemoteDataSource
import com.gm.memo.hearthappy.bean.SkyFeedbackBean
import com.gm.memo.hearthappy.bean.SkyResultData

class SkyFeedbackRepository(val feedbackRemoteDataSource: SkyRemoteDataSource) {

    suspend fun feedback(bean: SkyFeedbackBean): SkyResultData<String> {
        val result = feedbackRemoteDataSource.feedback(bean)
        if (result is SkyResultData.Success) {
        }
        // Success and Error results are both returned exactly as received.
        return result
    }

}
