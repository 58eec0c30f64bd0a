/*
 * Checks for a newer app version on each invocation: it fills an update request, fetches the
 * remote config from a Main-dispatcher coroutine, parses the config value as JSON update info and
 * shows an update dialog that is kept on the activity. No network, a non-200 code, null data, an
 * empty config value, a status other than 1, no needed update or any thrown exception all end in
 * the same latest-version toast. A null parse result or a null versionId ends silently.
 */
package com.gm.memo.hearthappy.ui.mine

import com.gm.memo.hearthappy.bean.SkyUpdateInfoBean
import com.gm.memo.hearthappy.bean.SkyUpdateRequest
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.common.core.app.net.ApiClient
import lib.common.core.app.ui.dialog.update.UpdateDialog
import device.id.AppVersionUtils
import lib.common.core.app.util.ChannelUtils
import lib.common.core.app.util.NetworkUtils
import device.id.ToastUtils
import lib.common.core.app.util.version.VersionComparator

class SkyProtectUpdateClick(private val activity: SkyProtectActivity) : () -> Unit {
    override fun invoke() {
        val request = SkyUpdateRequest()
        request.appSource = "xybwl"
        request.channelName = ChannelUtils.getChannelName(activity)
        request.configKey = "version_message_info"

        if (NetworkUtils.isNetworkAvailable()) {
            // The suspend fetch runs from a Main-dispatcher scope, so the dialog and toasts below
            // are created on the UI thread.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = ApiClient(1).createApi().fetchUpdate(request)
                    val data = result.data
                    if (result.code == 200 && data != null) {
                        val configVal = data.configValue
                        if (configVal != null && configVal.isNotEmpty()) {
                            // Parsing runs before the status check, so malformed JSON throws into
                            // the catch and shows the toast even when status is not 1.
                            val parsed = Gson().fromJson(data.configValue, SkyUpdateInfoBean::class.java)
                            if (data.status == 1) {
                                if (parsed == null) return@launch
                                val versionId = parsed.versionId ?: return@launch
                                val currentVersion = AppVersionUtils.getVersionName()
                                // needsUpdate compares the installed version name with the
                                // config's versionId, and only a true result opens the dialog.
                                if (VersionComparator.needsUpdate(currentVersion, versionId)) {
                                    // The dialog is stored in the activity's field before it is
                                    // shown, so the activity holds the reference.
                                    activity.updateDialog = UpdateDialog(activity, versionId, parsed.versionBody!!, parsed.downloadUrl!!, parsed.mustUpdate!!)
                                    activity.updateDialog!!.show()
                                } else {
                                    ToastUtils.show("您已是最新版本")
                                }
                            } else {
                                ToastUtils.show("您已是最新版本")
                            }
                        } else {
                            ToastUtils.show("您已是最新版本")
                        }
                    } else {
                        ToastUtils.show("您已是最新版本")
                    }
                } catch (e: Exception) {
                    ToastUtils.show("您已是最新版本")
                }
            }
        } else {
            ToastUtils.show("您已是最新版本")
        }
    }
}
