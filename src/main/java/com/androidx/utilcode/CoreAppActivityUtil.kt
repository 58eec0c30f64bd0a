/*
 * Keeps one shared list of activities that callers add to and take from, and can finish them all.
 */
package com.androidx.utilcode

import android.app.Activity

/** The stack of open activities, so that the app can close them all at once. */
class CoreAppActivityUtil private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    /** Takes the activity off the stack and finishes it, unless it is already going (as in its onDestroy). */
    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing && !activity.isDestroyed) activity.finish()
    }

    fun popAllActivity() {
        // Iterates over a copy, so removals made while finishing can't change the list mid-loop.
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = CoreAppActivityUtil()

        @JvmStatic
        fun getInstance(): CoreAppActivityUtil = instance
    }
}
