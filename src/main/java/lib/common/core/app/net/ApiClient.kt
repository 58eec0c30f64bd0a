/*
 * Builds a new Retrofit instance with a Gson converter on each createApi call and returns the
 * SkyApi proxy.
 */
package lib.common.core.app.net

import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.app.SkyMyApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the backend client. The address is the setting api_base_url (res/values/config.xml);
 * type 1 is the app's backend, the only one there is.
 */
class ApiClient(private val type: Int) {
    /**
     * Retrofit rejects a base address that doesn't end in "/".
     */
    fun createApi(): SkyApi = Retrofit.Builder()
        .baseUrl(SkyMyApplication.getInstance().getString(R.string.api_base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(SkyApi::class.java)
}
