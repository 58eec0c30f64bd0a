/*
 * Walks a screen's view tree from its content view and gathers every view that implements
 * Destroyable, depth first, with each parent before its children.
 */
package app.core.lib.utils.plugin.res.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Finds the Destroyable views of a screen. */
public class ActivityLookup {
    public static List<Destroyable> find(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        // Null when no content view is found; otherwise a list, which may be empty.
        if (content == null) return null;
        List<Destroyable> found = new ArrayList<Destroyable>();
        collect(content, found);
        return found;
    }

    public static void collect(View view, List<Destroyable> found) {
        if (view instanceof Destroyable) found.add((Destroyable) view);
        // A Destroyable group is still searched, so nested ones are found too.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }
}
