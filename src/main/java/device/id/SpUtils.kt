/*
 * Wraps one SharedPreferences file per name. The companion is itself an instance on "sp_memo",
 * which is why SpUtils.put and get need no object.
 */
package device.id

import android.content.Context
import com.gm.memo.hearthappy.app.SkyMyApplication

/**
 * The app's one preference store. `SpUtils.put/get…` use the main store; [of] opens a named one
 * ("Utils" for the device id, "app_config" for the consent).
 */
open class SpUtils(private val name: String) {
    /**
     * Fetched again on every access; put reads it once so all its writes share one editor.
     */
    private val sp get() = SkyMyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // apply writes in the background. A null value goes to putString, which removes the key,
        // and unlisted types such as Double are stored as their string form.
        editor.apply()
    }

    fun getString(key: String, default: String? = ""): String? = sp.getString(key, default)

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun getInt(key: String, default: Int = 0): Int = sp.getInt(key, default)

    fun contains(key: String): Boolean = sp.contains(key)

    companion object : SpUtils("sp_memo") {
        @JvmStatic
        fun of(name: String): SpUtils = SpUtils(name)
    }
}
