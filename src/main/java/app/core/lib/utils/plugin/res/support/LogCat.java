/*
 * Writes a debug log line under the tag PluginRes.
 */
package app.core.lib.utils.plugin.res.support;

import android.util.Log;

public class LogCat {
    public static void d(String msg) {
        Log.d("PluginRes", msg);
    }
}
