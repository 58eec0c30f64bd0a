/*
 * Looks up colors and drawables by name in a given Resources and package, appending an optional
 * suffix first so one name can pick a variant. Names go through getIdentifier, which returns 0 for
 * an unknown name, and asking for id 0 raises NotFoundException.
 */
package plugin.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.core.lib.utils.plugin.res.support.LogCat;

public class ResourceWrapper {
    public String suffix;
    public Resources resources;
    public String packageName;

    public ResourceWrapper(Resources resources, String packageName, String suffix) {
        this.resources = resources;
        this.packageName = packageName;
        // A null suffix becomes empty, so resolveName returns names unchanged.
        this.suffix = suffix == null ? "" : suffix;
    }

    /**
     * Unlike the methods below, a missing resource is thrown to the caller, not returned as null.
     */
    public int getColor(String name) throws Resources.NotFoundException {
        name = resolveName(name);
        LogCat.d("name = " + name);
        return resources.getColor(resources.getIdentifier(name, "color", packageName));
    }

    public ColorStateList getColorStateList( String name) {
        try {
            name = resolveName(name);
            LogCat.d("name = " + name);
            return resources.getColorStateList(resources.getIdentifier(name, "color", packageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Drawable getDrawable(String name) {
        try {
            name = resolveName(name);
            LogCat.d("name = " + name + " , " + packageName);
            return resources.getDrawable(resources.getIdentifier(name, "drawable", packageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For example, "bg" with suffix "night" gives "bg_night"; an empty suffix gives "bg".
     */
    public final String resolveName(String name) {
        // isEmpty also covers null, though the constructor already turns null into ""; the public
        // field can still be set to null later.
        if (TextUtils.isEmpty(suffix)) return name;
        return name + "_" + suffix;
    }
}
