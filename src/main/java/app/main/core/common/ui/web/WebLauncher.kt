/*
 * Opens SkyWebActivity and passes the url, title and type as Intent extras under those same keys.
 */
package app.main.core.common.ui.web

import android.content.Context
import android.content.Intent
import com.gm.memo.hearthappy.ui.h5.SkyWebActivity

object WebLauncher {

    /**
     * 启动 SkyWebActivity。
     * url、title、type 通过 Intent extra 传入页面。
     */
    fun open(context: Context?, url: String?, title: String?, type: Int = 0) {
        // A null context throws here, and type is 0 when omitted.
        context!!.startActivity(Intent().apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("type", type)
            setClass(context, SkyWebActivity::class.java)
        })
    }
}
