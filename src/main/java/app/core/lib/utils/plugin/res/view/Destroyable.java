/*
 * One method, destroy(), which all of ActivityLookup's gathered views implement.
 */
package app.core.lib.utils.plugin.res.view;

/** A view that holds something to release when its screen goes away. */
public interface Destroyable {
    void destroy();
}
