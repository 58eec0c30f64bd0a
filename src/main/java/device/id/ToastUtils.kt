/*
 * Shows a short toast on the application context; the calling thread needs a Looper, as Toast
 * requires.
 */
package device.id

import android.widget.Toast
import com.gm.memo.hearthappy.app.SkyMyApplication

object ToastUtils {
    @JvmStatic
    fun show(text: String?) {
        Toast.makeText(SkyMyApplication.getInstance(), text, Toast.LENGTH_SHORT).show()
    }
}
