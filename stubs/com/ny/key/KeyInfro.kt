// Stand-in for the key SDK (com.ny.key), which can't be had: asks the backend stand-in
// (stubs/backend) for the picture service's key pair of the app source. Its address is the system
// property keyinfro.url, by default this machine's backend.
package com.ny.key

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

object KeyInfro {
    @JvmStatic
    fun getAcccount(appSource: String, debug: Boolean, company: String, callBack: AccountCallBack) {
        Thread {
            try {
                val base = System.getProperty("keyinfro.url", "http://127.0.0.1:18080/")
                val connection = URL(base + "api/keys?appSource=" + URLEncoder.encode(appSource, "UTF-8"))
                    .openConnection() as HttpURLConnection
                val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                if (answer.optInt("code") == 200) {
                    val keys = answer.getJSONObject("data")
                    callBack.zijieInfro(keys.getString("accessKeyId"), keys.getString("secret"))
                }
            } catch (e: Exception) {
                // no key service: the picture service stays locked
            }
        }.start()
    }
}
