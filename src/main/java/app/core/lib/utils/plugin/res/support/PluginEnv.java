/*
 * Reads the stored location of the resource plugin from private preferences; each value is an
 * empty string until it is set.
 */
package app.core.lib.utils.plugin.res.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the resource plugin lies: its apk path, its package name and the suffix its resource names
 * carry. Kept in the "plugin_env" preferences; all empty until a plugin is installed.
 */
public class PluginEnv {
    private final SharedPreferences sp;

    public PluginEnv(Context context) {
        sp = context.getSharedPreferences("plugin_env", Context.MODE_PRIVATE);
    }

    public String getPluginPath() {
        return sp.getString("plugin_path", "");
    }

    public String getPluginPackageName() {
        return sp.getString("plugin_package", "");
    }

    public String getResourceSuffix() {
        return sp.getString("plugin_suffix", "");
    }

    /** Forgets the plugin, e.g. after it failed to load. */
    public void clear() {
        // Wipes every key of the plugin_env file at once; the in-memory values empty right away
        // while the disk write is applied in the background.
        sp.edit().clear().apply();
    }
}
