/*
 * Passes login and SMS-code requests straight to SkyRemoteDataSource and returns its SkyResultData
 * unchanged, so callers must check for Success themselves.
 */
package app.main.core.common.ui.login

import com.gm.memo.hearthappy.bean.SkyResultData
import com.gm.memo.hearthappy.bean.ZYTokenBean
import app.feedback.repository.datasource.SkyRemoteDataSource

class LoginRepository constructor(private val loginRemoteDataSource: SkyRemoteDataSource) {
    /**
     * The map, phone and code go to the data source as given, and either outcome comes back as is.
     */
    suspend fun login(map: Map<String, Any>, phone: String, code: String): SkyResultData<ZYTokenBean> {
        val result = loginRemoteDataSource.login(map, phone, code)
        if (result is SkyResultData.Success) {
        }
        return result
    }

    suspend fun getSMS(map: Map<String, Any>, phone: String, from: String): SkyResultData<Any?> {
        val result = loginRemoteDataSource.getSMS(map, phone, from)
        if (result is SkyResultData.Success) {
        }
        return result
    }

}
