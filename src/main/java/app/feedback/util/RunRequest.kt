/*
 * Lets callers handle failures by branching on the returned SkyResultData instead of using
 * try/catch.
 */
package app.feedback.util

import com.gm.memo.hearthappy.bean.SkyResultData

/** Runs a request; whatever it throws (no network, a bad answer) comes back as an Error. */
suspend fun <T> runRequest(request: suspend () -> SkyResultData<T>): SkyResultData<T> {
    return try {
        request()
    } catch (e: Exception) {
        SkyResultData.Error(e)
    }
}
