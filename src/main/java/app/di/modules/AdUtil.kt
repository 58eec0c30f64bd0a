/*
 * Gathers Activity and View helpers for permissions, login checks and phone numbers, plus ad hooks
 * that do nothing or run their block at once. checkPermission tests the camera or storage grant.
 * The first time for a key it shows an explanatory dialog and then asks the system; after that, a
 * missing grant goes to showPermissionDialog, which leads to settings. Both share a per-key
 * boolean in SpUtils: it is set to true when the first dialog is confirmed and to false when the
 * settings dialog is cancelled. AdUtil forwards to these functions for callers that go through an
 * object.
 */
package app.di.modules

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.di.core.common.dialog.PermissionSettingsDialog
import app.di.core.common.dialog.PermissionDialog
import app.di.core.common.util.PermissionUtils
import app.permission.request.PermissionRequest
import com.gm.memo.hearthappy.ui.login.CDLoginPhoneActivityZY
import device.id.SpUtils
import java.util.regex.Pattern
import org.jetbrains.anko.startActivity

fun Activity.showAd(viewGroup: ViewGroup, adType: Int = 0) {
}

/**
 * Runs the callback at once if one is given; nothing is checked or awaited first.
 */
fun Activity.onPermissionResult(permission: (() -> Unit)?) {
    permission?.invoke()
}

fun Activity.onDenied(denied: (() -> Unit)?) {
    denied?.invoke()
}

fun Activity.onCancelled(cancelled: (() -> Unit)?) {
    cancelled?.invoke()
}

// 手机号校验正则
fun isValidPhone(mobiles: String?): Boolean {
    return try {
        // Eleven digits, starting with 1 and then 3 to 9: 13812345678 passes, while 12812345678
        // and 1381234567 fail.
        val regex = "^1[3-9]\\d{9}\$"
        val pattern = Pattern.compile(regex)
        // A null input makes the matcher throw, and the catch below turns that into false.
        val matcher = pattern.matcher(mobiles)
        matcher.matches()
    } catch (e: Exception) {
        false
    }
}

// 手机号脱敏：保留前3位和后4位，中间4位替换为 ****
fun desensitizePhone(phoneNumber: String): String {
    return try{
        // 13812345678 becomes 138****5678; input shorter than 7 characters throws here and returns
        // an empty string, and exactly 7 characters leave an empty suffix.
        val prefix = phoneNumber.substring(0, 3)
        val middle = phoneNumber.substring(3, 7)
        val suffix = phoneNumber.substring(7)
        // middle is always four characters at this point, so the result is always ****.
        val newMiddle = middle.replace(middle, "****") // 替换中间4位
        prefix + newMiddle + suffix
    }catch (e:Exception){
        ""
    }
}

val STORAGE_PERMISSIONS = arrayOf(
    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    android.Manifest.permission.READ_EXTERNAL_STORAGE,
)
val CAMERA_PERMISSIONS = arrayOf(android.Manifest.permission.CAMERA)

/**
 * 检查权限
 * isManage false 相机权限申请，  true 存储权限（Android 11 及以上为文件管理权限，跳系统）
 */
inline fun FragmentActivity.checkPermission(
    key: String,
    isManage: Boolean = false,
    requestCode: Int = 0,
    noinline granted: (() -> Unit)? = null
) {
    // On Android 11 and above, storage means all-files access, which is checked through
    // Environment rather than through runtime permissions.
    val condition = if (isManage) {
        // 存储权限：
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) PermissionUtils.isGranted(STORAGE_PERMISSIONS, this) else Environment.isExternalStorageManager()
    } else {
        // 相机权限
        PermissionUtils.isGranted(CAMERA_PERMISSIONS, this)
    }

    when {
        // 本身有对应权限可以直接进入
        condition -> granted?.invoke()

        // Until the explanatory dialog has been confirmed for this key, it is shown instead of the
        // settings dialog.
        !SpUtils.getBoolean(key) -> {
            val permissionDialog = PermissionDialog(this)
            val listener = object : PermissionDialog.Callback {
                @SuppressLint("CheckResult")
                override fun onConfirm() {
                    // Stored before the request, so later calls with this key skip this dialog and
                    // reach the else branch if access is still missing.
                    SpUtils.put(key, true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isManage) {
                        val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                        // granted is not called on this path; the outcome returns to the
                        // activity's onActivityResult with request code 1001.
                        startActivityForResult(intent, 1001)
                    } else {
                        val permission = if (isManage) {
                            STORAGE_PERMISSIONS
                        } else {
                            CAMERA_PERMISSIONS
                        }
                        PermissionRequest(this@checkPermission)
                            .request(*permission)
                            .onResult {
                                if (it.granted) {
                                    granted?.invoke()
                                } else {
                                    // The follow-up dialog gets this request code, so its tip
                                    // names the refused permission, and manager false, so its
                                    // confirm takes the non-settings path.
                                    this@checkPermission.showPermissionDialog(key, requestCode)
                                }
                            }
                    }
                }
            }

            permissionDialog.setListener(listener)
            permissionDialog.show()
            permissionDialog.setRequestCode(requestCode)
        }

        // 之前允许不在提示后，判断是否有权限，没有权限重新请求
        condition -> {
            granted?.invoke()
        }

        else -> {
            // Reached when the key is set and access is still missing; isManage decides whether
            // confirm opens the all-files settings page.
            this.showPermissionDialog(key, requestCode, isManage)
        }
    }
}

fun FragmentActivity.showPermissionDialog(key: String, requestCode: Int = 0, manager: Boolean = false) {
    val tip = PermissionSettingsDialog(this, requestCode)
    tip.setListener(object : PermissionSettingsDialog.Callback {
        override fun onConfirm() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && manager) {
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                startActivityForResult(intent, 1001)
            } else {
                PermissionUtils.request(this@showPermissionDialog)
            }
        }

        override fun cancel() {
            // Clearing the key makes the next checkPermission show the first explanatory dialog
            // again.
            SpUtils.put(key, false)
        }
    })
    tip.show()
    tip.setRequestCode(requestCode)

}

// 校验用户是否登录，如果登录执行回调操作，未登录则跳转到登录界面。
inline fun FragmentActivity.isLogin(noinline action: (() -> Unit)? = null): Boolean {
    // When the is_login flag is not set, this opens the login screen and returns false; otherwise
    // it runs action and returns true.
    return if (!isLoggedIn()) {
        toLogin(this)
        false
    } else {
        action?.invoke()
        true
    }

}

// 跳转到登录页面
fun toLogin(context: FragmentActivity) {
    context.startActivity<CDLoginPhoneActivityZY>()
}

fun isLoggedIn() = SpUtils.getBoolean("is_login")

fun <T : View> T.click(block: (T) -> Unit) {
    // The listener receives the view it was set on, so the cast back to T holds.
    this.setOnClickListener { block(it as T) }
}

/**
 * The same steps for callers that reach them through the object. The ad steps show nothing here
 * (see device.id.NativeAdLoader) and go on with their block.
 */
object AdUtil {
    fun showAd(activity: Activity, viewGroup: ViewGroup, adType: Int = 0) = activity.showAd(viewGroup, adType)

    fun loadNativeAd(activity: Activity, viewGroup: ViewGroup) = activity.showAd(viewGroup)

    fun loadBanner(activity: Activity, viewGroup: ViewGroup) = activity.showAd(viewGroup)

    fun showBanner(activity: Activity, viewGroup: ViewGroup) = activity.showAd(viewGroup)

    fun withAd(activity: Activity, block: () -> Unit) = activity.onPermissionResult(block)

    fun runIfAllowed(activity: Activity, block: () -> Unit) = activity.onPermissionResult(block)

    fun showInterstitial(activity: Activity, block: () -> Unit) = activity.onPermissionResult(block)

    fun showInterstitialForDelete(activity: Activity, block: () -> Unit) = activity.onPermissionResult(block)

    fun showAdThenFeedback(activity: Activity, block: () -> Unit) = activity.onPermissionResult(block)

    fun showAdThenUse(activity: Activity, block: () -> Unit) = activity.onPermissionResult(block)

    fun isLoggedIn() = app.di.modules.isLoggedIn()

    /**
     * null becomes an empty string, which fails the substring step and so also yields an empty
     * string.
     */
    fun maskPhone(phone: String?) = desensitizePhone(phone.orEmpty())

    fun <T : View> onClick(view: T, block: (T) -> Unit) = view.click(block)
}
