/*
 * Sends SMS-code, login and feedback requests through ApiClient and turns each response into a
 * SkyResultData. Each public method wraps a matching private request method in runRequest. The
 * private method makes the call, maps response code 200 to Success carrying the response data, and
 * maps any other code to Error holding an IOException built from the response message.
 */
package app.feedback.repository.datasource

import app.feedback.util.runRequest
import com.gm.memo.hearthappy.bean.SkyFeedbackBean
import com.gm.memo.hearthappy.bean.SkyResultData
import com.gm.memo.hearthappy.bean.ZYTokenBean
import lib.common.core.app.net.ApiClient
import java.io.IOException

/**
 * 直接和网络接口调用打交道，为Repository层提供数据来源
 */
class SkyRemoteDataSource {
    /**
     * 请求短信验证码-真实访问网络;
     */
    private suspend fun requestSMS(map: Map<String, Any>, phone: String, from: String): SkyResultData<Any?> {
        val response = ApiClient(1).createApi().sendSms(map, phone, from)
        // Only code 200 counts as success. For any other code, the message text becomes the
        // IOException's message.
        return if (response.code == 200) {
            SkyResultData.Success(response.data)
        } else {
            SkyResultData.Error(IOException(response.message.toString()))
        }
    }

    /**
     * 获取短信验证码
     */
    suspend fun getSMS(headers: Map<String, Any>, phone: String, from: String): SkyResultData<Any?> {
        return runRequest {
            requestSMS(headers, phone, from)
        }
    }

    /**
     *  登录请求-真实登录-真实访问网络;
     */
    private suspend fun requestLogin(map: Map<String, Any>, phone: String, code: String): SkyResultData<ZYTokenBean> {
        // Arguments go to login in the order phone, code, map, unlike sendSms, which takes the map
        // first.
        val loginBeanResult = ApiClient(1).createApi().login(phone, code, map)
        if (loginBeanResult.code == 200) {
            return SkyResultData.Success(loginBeanResult.data)
        } else {
            return SkyResultData.Error(IOException(loginBeanResult.message.toString()))
        }
    }

    /**
     * 登录接口
     */
    suspend fun login(map: Map<String, Any>, phone: String, code: String): SkyResultData<ZYTokenBean> {
        val loginBeanFlow = runRequest {
            requestLogin(map, phone, code)
        }
        return loginBeanFlow
    }

    /**
     * 意见反馈-真实访问网络;
     */
    private suspend fun requestFeedback(bean: SkyFeedbackBean): SkyResultData<String> {
        val feedback = ApiClient(1).createApi().feedback(bean)
        return if (feedback.code == 200) {
            SkyResultData.Success(feedback.data)
        } else {
            // The response message is appended directly after the fixed text, with no separator
            // between them.
            SkyResultData.Error(IOException("Failed to get feedback${feedback.message}"))
        }
    }

    /**
     * 提交反馈
     */
    suspend fun feedback(bean: SkyFeedbackBean): SkyResultData<String> {
        return runRequest {
            requestFeedback(bean)
        }
    }
}
