/*
 * Declares the backend's suspend calls for Retrofit. Query values go into the URL, bodies are
 * serialized by the client's converter, and header parameters become request headers.
 */
package lib.common.core.app.net

import com.gm.memo.hearthappy.bean.SkyAgreementBean
import com.gm.memo.hearthappy.bean.SkyFeedbackBean
import com.gm.memo.hearthappy.bean.SkyPictureBean
import com.gm.memo.hearthappy.bean.SkyResponse
import com.gm.memo.hearthappy.bean.SkyUpdateBean
import com.gm.memo.hearthappy.bean.SkyUpdateRequest
import com.gm.memo.hearthappy.bean.ZYTokenBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/** The backend's calls; every answer comes in a [SkyResponse]. */
interface SkyApi {
    @POST("api/sms/send")
    suspend fun sendSms(
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>,
        @Query("phone") phone: String,
        @Query("from") from: String
    ): SkyResponse<Any?>

    /**
     * phone and code are sent as query parameters, not in a body.
     */
    @POST("api/login")
    suspend fun login(
        @Query("phone") phone: String,
        @Query("code") code: String,
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>
    ): SkyResponse<ZYTokenBean>

    @POST("api/feedback")
    suspend fun feedback(@Body bean: SkyFeedbackBean): SkyResponse<String>

    /**
     * The device id goes in a header, and the map is sent as the JSON body.
     */
    @POST("api/token")
    suspend fun getToken(
        @Body extras: Map<String, @JvmSuppressWildcards Any>,
        @Header("deviceId") deviceId: String
    ): SkyResponse<ZYTokenBean>

    /**
     * The list type allows null elements.
     */
    @GET("api/agreements")
    suspend fun getAgreementList(): SkyResponse<List<SkyAgreementBean?>>

    @POST("api/config")
    suspend fun fetchUpdate(@Body request: SkyUpdateRequest): SkyResponse<SkyUpdateBean>

    /** The picture service: a picture in, its comic version out, with the keys the splash got. */
    @POST("api/picture/comic")
    suspend fun comicPicture(
        @Header("X-Access-Key") accessKeyId: String,
        @Header("X-Secret-Key") secret: String,
        @Body picture: SkyPictureBean
    ): SkyResponse<SkyPictureBean>
}
