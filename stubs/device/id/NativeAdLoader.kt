// Stand-in for the ad SDK's native ad loader: the ad service isn't rebuilt, so it shows no ad and
// leaves the slot it is given empty.
package device.id

import android.app.Activity
import android.view.ViewGroup

object NativeAdLoader {
    fun bind(activity: Activity, slot: ViewGroup) {}
    fun start(activity: Activity) {}
    fun load(activity: Activity) {}
    fun load(activity: Activity, slot: ViewGroup) {}
    fun loadInto(activity: Activity, slot: ViewGroup) {}
    fun preload(activity: Activity) {}
    fun setupTopBar(activity: Activity, slot: ViewGroup) {}
    fun showAd(activity: Activity, slot: ViewGroup) {}
    fun showNative(activity: Activity, slot: ViewGroup) {}
}
