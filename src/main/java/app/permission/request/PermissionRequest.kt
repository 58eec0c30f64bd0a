/*
 * Asks for permissions through the activity's result registry. request() stores them and
 * onResult() launches the system prompt, so request() must come first.
 */
package app.permission.request

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

/** Asks Android for runtime permissions and reports whether all of them were granted. */
class PermissionRequest(private val activity: ComponentActivity) {
    class Result(val granted: Boolean)

    private var permissions: Array<out String> = emptyArray()

    fun request(vararg permissions: String): PermissionRequest {
        this.permissions = permissions
        return this
    }

    fun onResult(callback: (Result) -> Unit) {
        // A fresh key for each call keeps two requests from sharing one registration.
        val key = "permission_request_" + System.nanoTime()
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) {
            // The launcher is registered outside the lifecycle, so it is unregistered here once
            // the answer arrives.
            launcher?.unregister()
            callback(Result(it.isNotEmpty() && it.values.all { granted -> granted }))
        }
        launcher.launch(arrayOf(*permissions))
    }
}
