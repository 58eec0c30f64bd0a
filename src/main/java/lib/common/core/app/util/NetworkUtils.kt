/*
 * True only when a default network exists and is connected; no active network gives false.
 */
package lib.common.core.app.util

import android.content.Context
import android.net.ConnectivityManager
import com.gm.memo.hearthappy.app.SkyMyApplication

object NetworkUtils {
    fun isNetworkAvailable(): Boolean {
        val manager = SkyMyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
