/*
 * Loads resources from a separate APK and exposes them through a ResourceWrapper, and also keeps a
 * list of registered activities. init must run first: it keeps the application context, reads the
 * path, package name and key from PluginEnv, validates the archive, then loads it. Loading creates
 * an AssetManager through reflection and builds Resources that use the host's display metrics and
 * configuration, and only then sets loaded. Until loading succeeds, getResourceWrapper builds a
 * wrapper over the host's own resources. The destroy methods gather Destroyable objects through
 * ActivityLookup and call destroy on each one.
 */
package plugin.res;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import app.core.lib.utils.plugin.res.support.PluginEnv;
import app.core.lib.utils.plugin.res.view.ActivityLookup;
import app.core.lib.utils.plugin.res.view.Destroyable;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PluginManager {
    public PluginEnv helper;
    public List<Activity> activities = new ArrayList<Activity>();
    public Context context;
    /**
     * Set only by loadPlugin, after the wrapper is assigned, and never reset here.
     */
    public boolean loaded;
    public ResourceWrapper resourceWrapper;
    public Resources pluginResources;

    public static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the holder class is initialised.
         */
        public static PluginManager instance = new PluginManager();
    }

    public static PluginManager getInstance() {
        return SingletonHolder.instance;
    }

    public PluginManager() {

    }

    /**
     * Stays empty until init copies the key from PluginEnv.
     */
    public String pluginKey = "";

    public final PackageInfo getArchiveInfo(String apkPath) {
        // context is null until init runs.
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        return info;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        helper = new PluginEnv(context);
        final String path = helper.getPluginPath();
        final String pkgName = helper.getPluginPackageName();
        this.pluginKey = helper.getResourceSuffix();
        // An invalid plugin leaves loaded false, so getResourceWrapper falls back to host
        // resources.
        if (!this.checkPlugin(path, pkgName)) {
            return;
        }
        try {
            this.loadPlugin(path, pkgName, pluginKey);
        } catch (Exception e) {
            // Any load failure clears the helper's state.
            helper.clear();
            e.printStackTrace();
        }
    }

    /**
     * The activity stays in the list until removeActivity. Its views are destroyed by
     * destroyActivity when the activity itself is destroyed, not while it shows them.
     */
    public void addActivity(final Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void destroyActivity(final Activity activity) {
        final List<Destroyable> dr = ActivityLookup.find(activity);
        // A null result means nothing was found for this activity.
        if (dr == null) return;

        for (Destroyable d : dr) {
            d.destroy();
        }
    }


    public void destroyViews(View contentView) {
        final List<Destroyable> dr = new ArrayList<Destroyable>();
        ActivityLookup.collect(contentView, dr);

        for (Destroyable d : dr) {
            d.destroy();
        }
    }


    public ResourceWrapper getResourceWrapper() {
        if (loaded)
            return resourceWrapper;
        // Builds a new wrapper on every call until loading succeeds, each time using the host's
        // package name.
        resourceWrapper = new ResourceWrapper(context.getResources(), context.getPackageName(),
                pluginKey);
        return resourceWrapper;
    }

    public final boolean checkPlugin(String path, String pkgName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        PackageInfo info = getArchiveInfo(path);
        // The archive must parse and its package name must match exactly.
        if (info == null || !info.packageName.equals(pkgName)) {
            return false;
        }
        return true;
    }

    public final void loadPlugin(String path, String pkgName, String key) throws Exception {
        // Exceptions from reflection reach init, where they are caught.
        AssetManager assetManager = AssetManager.class.newInstance();
        Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
        addAssetPath.invoke(assetManager, path);

        Resources superRes = context.getResources();
        // Sharing the host's metrics and configuration lets plugin resources resolve against the
        // same screen and locale.
        pluginResources = new Resources(assetManager, superRes.getDisplayMetrics(),
                superRes.getConfiguration());

        this.resourceWrapper = new ResourceWrapper(pluginResources, pkgName, key);
        this.loaded = true;
    }

}
