/*
 * Shows a settings and protection screen that reports several device permission states as rows and
 * lets the user open the matching system settings page, plus account, push, version and document
 * rows. The lifecycle drives everything: initViews reads the manufacturer and wires the account
 * rows, initData wires the protection rows, and onResume shows or hides rows and re-reads each
 * state. onActivityResult re-reads only the state tied to the returned request code. Every state
 * refresher follows one pattern: label text, row enabled only while the setting is off, and the
 * label selected only while it is on. Two main-thread handlers carry delayed work: one for the
 * usage dialog, the other for the exit after account deletion.
 */
package com.gm.memo.hearthappy.ui.mine

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.androidx.utilcode.CoreAppActivityUtil
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyActivity
import com.gm.memo.hearthappy.ui.login.CDLoginPhoneActivityZY
import com.gm.memo.hearthappy.utils.SpanUtils

import app.di.modules.AdUtil
import app.core.memo.base.account.AppSession
import app.ui.account.DeleteAccountDialog
import app.ui.account.RevokeAgreementDialog
import lib.common.core.app.ui.dialog.update.UpdateDialog
import device.id.AppVersionUtils
import device.id.ViewClickHelper
import device.id.DeviceUtils
import device.id.NativeAdLoader
import app.core.memo.base.utils.NotifyHelper
import device.id.SpUtils
import app.core.memo.base.utils.UsageAccessHelper
import app.core.memo.base.utils.ProtectRowActions
import app.core.memo.base.utils.ProtectStateHelper
import app.main.core.common.ui.web.WebLauncher

class SkyProtectActivity : BaseSkyActivity() {
    var revokeDialog: RevokeAgreementDialog? = null
    var updateDialog: UpdateDialog? = null
    var manufacturer: String? = null
    /**
     * Written only by updateNotifyState and read by openNotificationSettings, so the click
     * decision uses whatever the last onResume or notification result saw.
     */
    var notificationEnabled = false
    /**
     * Only assigned on API 26 and above; below that it keeps its previous value (false at first),
     * and openNotificationSettings does not read it on those versions.
     */
    var channelEnabled = false
    /**
     * Request codes 1 to 4 are matched in onActivityResult to pick one refresher; the login screen
     * uses the literal 100, which stays clear of these.
     */
    val requestCodeNotify = 1 // 通知相关
    val requestCodeBattery = 2 // 电池相关
    val requestCodeSettings = 3 //蜂鸣相关
    val requestCodeUsage = 4 //使用情况
    /**
     * Carries the delayed usage-dialog launch and is passed to ProtectRowActions.openUsageAccess;
     * onDestroy empties it so queued launches do not fire after the screen is gone.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Built once on the first delete click with type 0 and reused after that; its confirm listener
     * is set again on each click.
     */
    var dialog: DeleteAccountDialog? = null
    /**
     * Second confirmation step, built lazily with type 1 the first time the first dialog is
     * confirmed.
     */
    var cancelDialog: DeleteAccountDialog? = null
    /**
     * Only used to post exitRunnable; onDestroy does not clear it, and exitRunnable clears it
     * itself.
     */
    var delayHandler = Handler(Looper.getMainLooper())
    /**
     * Pending delayHandler messages are cleared first so nothing else queued on it runs once the
     * activity stack is popped. The session is ended (the stored login and the consent are
     * forgotten), then the push flag and colour choice are reset before every activity closes.
     */
    val exitRunnable = Runnable {
        // 清理推送设置并退出应用
        delayHandler.removeCallbacksAndMessages(null)
        AppSession.setActive(false)
        // Resetting the push flag here means updatePushSwitch shows the off image the next time
        // this screen is built.
        SpUtils.put("isPush", false)
        SpUtils.put("selectColor", -1)
        CoreAppActivityUtil.getInstance().popAllActivity()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        try {
            // The super call and the refreshers are inside one try, so an exception in any of them
            // is dropped and the remaining branches are skipped for that result.
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == requestCodeNotify) {
                updateNotifyState() // 刷新通知按钮状态
            } else if (requestCode == requestCodeBattery) {
                updateBatteryWhitelistState() // 刷新电池白名单状态
            } else if (requestCode == requestCodeSettings) {
                updateBuzzerState() // 刷新蜂鸣器状态
            } else if (requestCode == requestCodeUsage) {
                updateBatteryUsageState()
            }
        } catch (e: Exception) {
        }
        // Kept outside the try so a failed refresh above cannot stop the login label from
        // updating. Both values must match: the login screen started from ly_login with code 100
        // has to return result 200, and any other result code leaves the label unchanged.
        if (requestCode == 100 && resultCode == 200) {
            updateLoginInfo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Written on every destroy, including a plain back press from iv_pro_back.
        SpUtils.put("isFirst", true)
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The layout must contain every view id looked up below; findViewById is called again on each
     * refresh, not cached.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_wardrobe_protect
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        // onResume compares against manufacturer, so initViews must already have set it; while it
        // is still null, the last branch (3 rows, two rows hidden) applies.
        super.onResume()
        // 根据厂商类型为textview动态赋值
        if ("Xiaomi" == manufacturer || "vivo" == manufacturer) {
            // 小米平台和vivo平台为5项风险
            findViewById<TextView>(R.id.tv_num).setText("5")
            // 显示声音状态
            findViewById<LinearLayout>(R.id.pro_sp).setVisibility(View.VISIBLE)
            // 显示灵动状态
            findViewById<LinearLayout>(R.id.pro_nitifa).setVisibility(View.VISIBLE)
        } else if ("OPPO" == manufacturer) {
            // OPPO平台为3项风险
            findViewById<TextView>(R.id.tv_num).setText("3")
            // 隐藏声音状态
            findViewById<LinearLayout>(R.id.pro_nitifa).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.pro_sp).setVisibility(View.GONE)
        } else {
            // 其他平台为3项风险（默认）
            findViewById<TextView>(R.id.tv_num).setText("3")
            // 隐藏声音状态
            findViewById<LinearLayout>(R.id.pro_sp).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.pro_nitifa).setVisibility(View.GONE)
        }
        // Runs first so notificationEnabled and channelEnabled are fresh before the user can tap
        // the safe-notification row.
        updateNotifyState() // 更新通知状态
        // The overlay row's state comes from a different helper call for one manufacturer: an int
        // code instead of a boolean.
        if ("vivo" == manufacturer) {
            updateFixStateVivo() // 更新vivo修复状态
        } else {
            updateFixStateOther() // 更新通用修复状态
        }
        // The heads-up and sound rows are refreshed only where they are visible; for other
        // manufacturers they stay hidden and untouched.
        if ("Xiaomi" == manufacturer) {
            updateHeadsUpStateXiaomi() // 更新小米平台悬浮状态
            updateSoundStateXiaomi() // 更新小米平台声音状态
        }
        if ("vivo" == manufacturer) {
            updateHeadsUpStateVivo() // 更新vivo平台悬浮状态
            updateSoundStateVivo() // 更新vivo平台声音状态
        }
        // updateBatteryUsageState is not called here, so the usage row refreshes only in initData
        // and after a requestCodeUsage result.
        updateBatteryWhitelistState() // 更新电池优化白名单状态
        updateBuzzerState() // 更新蜂鸣器状态
    }


    @RequiresApi(Build.VERSION_CODES.M)
    override fun initData() {
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener {
            finish()
        }
        // 开启安全通知
        findViewById<LinearLayout>(R.id.pro_safe_notifa).setOnClickListener {
            // Every protection row passes its action to AdUtil.runIfAllowed as a block instead of
            // running it directly, so that call decides whether the settings screen opens.
            AdUtil.runIfAllowed(this) {
                openNotificationSettings()
            }
        }
        // 修复应用
        findViewById<LinearLayout>(R.id.pro_xfc).setOnClickListener {
            AdUtil.runIfAllowed(this) {
                // Started without a result code, so the overlay row is re-read only in the next
                // onResume, when the user comes back.
                startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
            }
        }
        // 开启灵动提醒
        findViewById<LinearLayout>(R.id.pro_nitifa).setOnClickListener {
            AdUtil.runIfAllowed(this) {
                // The heads-up row and the sound row below both open the same app details page and
                // also rely on onResume to refresh.
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            }
        }
        // 开启声音提醒
        findViewById<LinearLayout>(R.id.pro_sp).setOnClickListener {
            AdUtil.runIfAllowed(this) {
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            }
        }
        // 开启电池优化白名单
        findViewById<LinearLayout>(R.id.pro_battery).setOnClickListener {
            AdUtil.runIfAllowed(this) {
                requestIgnoreBatteryOptimization()
            }
        }
        // 开启蜂鸣提醒
        findViewById<LinearLayout>(R.id.pro_bz).setOnClickListener {
            AdUtil.runIfAllowed(this) {
                // Started for a result with requestCodeSettings, so onActivityResult calls
                // updateBuzzerState on return, and onResume calls it again.
                startActivityForResult(Intent(Settings.ACTION_SOUND_SETTINGS), requestCodeSettings)
            }
        }
        ViewClickHelper.bindClick(findViewById<LinearLayout>(R.id.pro_usage), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.runIfAllowed(this@SkyProtectActivity) {
                    // The helper gets mainHandler and requestCodeUsage, so any delayed work it
                    // posts is dropped in onDestroy, and its result reaches the requestCodeUsage
                    // branch.
                    ProtectRowActions.openUsageAccess(
                        this@SkyProtectActivity, mainHandler, requestCodeUsage
                    )
                }
            }
        })
        // Sets the usage row's first state; onResume does not refresh this row.
        updateBatteryUsageState()
    }

    fun openNotificationSettings() {
        // From API 26 the row counts as fixed only when both the app-wide switch and the app's
        // channel are on, so the settings page opens if either one is off. Example: notifications
        // on but channel off still opens it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!notificationEnabled || !channelEnabled) {
                val intent = Intent()
                // Started for a result with requestCodeNotify, so updateNotifyState runs when the
                // user comes back.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                startActivityForResult(intent, requestCodeNotify)
                // 跳转后延迟拉起使用情况弹窗
                mainHandler.postDelayed({
                    startActivity(Intent(this, SkyUsageDialogActivity::class.java))
                }, 500)
            }
        } else {
            // Below API 26 only the app-wide switch is checked, and the package and uid are passed
            // as plain string extras instead of the platform constant. When notifications are
            // already on, the tap does nothing.
            if (!notificationEnabled) {
                val intent = Intent()
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                intent.putExtra("app_package", getPackageName())
                intent.putExtra("app_uid", getApplicationInfo().uid)
                startActivityForResult(intent, requestCodeNotify)
                mainHandler.postDelayed({
                    startActivity(Intent(this, SkyUsageDialogActivity::class.java))
                }, 500)
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // 获取手机厂商型号
        manufacturer = DeviceUtils.getManufacturer()
        SpUtils.put("memo_natice", true)

        // 安全风险下提示
        val builder = SpanUtils.with(findViewById(R.id.tv_xf_hint))
        builder.append("修复后预计提升")
            .setForegroundColor(resources.getColor(R.color.cl_ae1))
        builder.append("20%")
            .setForegroundColor(Color.parseColor("#F4422E"))
        builder.append("不卡慢")
            .setForegroundColor(resources.getColor(R.color.cl_ae1))
        builder.create()
        // The top layout is handed to NativeAdLoader.showAd as the container.
        val rl_banner = findViewById<RelativeLayout>(R.id.rl_pro_top)
        NativeAdLoader.showAd(this, rl_banner)
        // 显示app version 版本号
        findViewById<TextView>(R.id.tv_version).setText("V " + AppVersionUtils.getVersionName())
        // The ll_set block is always hidden on this screen.
        findViewById<LinearLayout>(R.id.ll_set).setVisibility(View.GONE)
        // Draws the stored push state before the toggle can be tapped.
        updatePushSwitch()
        findViewById<ImageButton>(R.id.iv_check).setOnClickListener {
            AdUtil.runIfAllowed(this) {
                // Flips the stored boolean and then redraws from storage, so the icon always
                // matches the saved value.
                SpUtils.put("isPush", !SpUtils.getBoolean("isPush"))
                updatePushSwitch()
            }
        }
        ViewClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_update1), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.runIfAllowed(this@SkyProtectActivity) {
                    // Both rows open the same helper; the boolean is true for rl_update1 and false
                    // for rl_invite1.
                    ProtectRowActions.showVersionDialog(this@SkyProtectActivity, true)
                }
            }
        })
        ViewClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_invite1), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.runIfAllowed(this@SkyProtectActivity) {
                    ProtectRowActions.showVersionDialog(this@SkyProtectActivity, false)
                }
            }
        })
        ViewClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_gywm), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.runIfAllowed(this@SkyProtectActivity) {
                    // Each document row goes through startWeb, which passes the title and URL to
                    // WebLauncher.open in the order it expects.
                    startWeb("关于我们", "https://docs.example/about")
                }
            }
        })
        ViewClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_yjfk), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.runIfAllowed(this@SkyProtectActivity) {
                    ProtectRowActions.showFeedbackTypeDialog(this@SkyProtectActivity)
                }
            }
        })
        ViewClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_ys), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.runIfAllowed(this@SkyProtectActivity) {
                    startWeb(
                        "隐私政策",
                        "https://docs.example/privacy"
                    )
                }
            }
        })
        ViewClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_sdk), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.runIfAllowed(this@SkyProtectActivity) {
                    startWeb("SDK", "https://docs.example/sdk")
                }
            }
        })
        ViewClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_detailed), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.runIfAllowed(this@SkyProtectActivity) {
                    startWeb(
                        "个人信息收集清单",
                        "https://docs.example/personal-info"
                    )
                }
            }
        })
        ViewClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_account_unregist), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.runIfAllowed(this@SkyProtectActivity) {
                    startWeb(
                        "账号注销协议",
                        "https://docs.example/signout_xiaomi_agreement.html"
                    )
                }
            }
        })
        ViewClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_delete_user), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.runIfAllowed(this@SkyProtectActivity) {
                    // Deletion takes two confirmations: this type-0 dialog, then showCancelDialog
                    // with type 1, and only the second one schedules the exit.
                    if (dialog == null) {
                        dialog = DeleteAccountDialog(this@SkyProtectActivity, 0)
                    }
                    dialog!!.setConfirmListener(object : DeleteAccountDialog.ConfirmListener {
                        override fun onConfirm() {
                            showCancelDialog()
                        }
                    })
                    dialog!!.show()
                }
            }
        })
        updateLoginInfo()
        // 点击退出登录
        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_logout), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                // Logout does not go through AdUtil.runIfAllowed. It clears the three stored login
                // keys, then updateLoginInfo redraws the phone label and hides this button.
                SpUtils.put("is_login", false)
                SpUtils.put("login_token", "")
                SpUtils.put("login_phone", "")
                updateLoginInfo()
            }
        })
        // 点击登录
        ViewClickHelper.bindClick(findViewById<LinearLayout>(R.id.ly_login), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                // A tap while logged in does nothing. The launch code 100 is what onActivityResult
                // matches to refresh the login label.
                if (!AdUtil.isLoggedIn()){
                    startActivityForResult(
                        Intent(this@SkyProtectActivity, CDLoginPhoneActivityZY::class.java),
                        100
                    )
                }
            }
        })
    }

    fun startWeb(title: String, url: String) {
        // Note the argument order: the URL comes before the title.
        WebLauncher.open(this, url, title)
    }

    fun showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = DeleteAccountDialog(this@SkyProtectActivity, 1)
        }
        cancelDialog!!.setConfirmListener(object : DeleteAccountDialog.ConfirmListener {
            override fun onConfirm() {
                // The exit is not immediate: exitRunnable runs 3000 ms later on delayHandler.
                // Confirming twice posts it twice, and the first run removes the queued copy.
                Toast.makeText(this@SkyProtectActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT)
                    .show()
                delayHandler.postDelayed(exitRunnable, 3000)
            }
        })
        cancelDialog!!.show()
    }

    /** VIVO平台修复状态 */
    fun updateFixStateVivo() {
        // Only codes 1 (needs fixing, row tappable) and 0 (fixed, row disabled) are handled; any
        // other value leaves the row as it was. The helper is called once per comparison.
        if (ProtectStateHelper.getFixStateVivo(this) == 1) {
            findViewById<TextView>(R.id.tv_xfc).setText("去修复")
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(true)
            findViewById<TextView>(R.id.tv_xfc).setSelected(false)
        } else if (ProtectStateHelper.getFixStateVivo(this) == 0) {
            findViewById<TextView>(R.id.tv_xfc).setText("已修复")
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(false)
            findViewById<TextView>(R.id.tv_xfc).setSelected(true)
        }
    }

    /** VIVO平台更新声音状态 */
    fun updateSoundStateVivo() {
        // Unlike the fix state, only 1 means off here; every other value, including 0, shows the
        // row as enabled and disables it.
        if (ProtectStateHelper.getSoundStateVivo(this) == 1) {
            findViewById<TextView>(R.id.tv_sp).setText("去开启")
            findViewById<LinearLayout>(R.id.pro_sp).setEnabled(true)
            findViewById<TextView>(R.id.tv_sp).setSelected(false)
        } else {
            findViewById<TextView>(R.id.tv_sp).setText("已开启")
            findViewById<LinearLayout>(R.id.pro_sp).setEnabled(false)
            findViewById<TextView>(R.id.tv_sp).setSelected(true)
        }
    }

    fun updateBatteryUsageState() {
        // Both checks must pass. Example: usage stats granted but battery usage not allowed still
        // shows the tappable prompt.
        if (UsageAccessHelper.isUsageStatsGranted(this) &&
            UsageAccessHelper.isBatteryUsageAllowed(this)) {
            findViewById<TextView>(R.id.tv_bat_usage).setText("已开启")
            findViewById<TextView>(R.id.tv_bat_usage).setSelected(true)
            findViewById<LinearLayout>(R.id.pro_usage).setEnabled(false)
        } else {
            findViewById<TextView>(R.id.tv_bat_usage).setText("去开启")
            findViewById<TextView>(R.id.tv_bat_usage).setSelected(false)
            findViewById<LinearLayout>(R.id.pro_usage).setEnabled(true)
        }
    }

    /** VIVO平台更新悬浮状态 */
    fun updateHeadsUpStateVivo() {
        // Same mapping as the sound row: 1 means off and tappable, and any other code counts as
        // on.
        if (ProtectStateHelper.getHeadsUpStateVivo(this) == 1) {
            findViewById<TextView>(R.id.tv_ht).setText("去开启")
            findViewById<LinearLayout>(R.id.pro_nitifa).setEnabled(true)
            findViewById<TextView>(R.id.tv_ht).setSelected(false)
        } else {
            findViewById<TextView>(R.id.tv_ht).setText("已开启")
            findViewById<LinearLayout>(R.id.pro_nitifa).setEnabled(false)
            findViewById<TextView>(R.id.tv_ht).setSelected(true)
        }
    }

    /** 通用平台（非vivo）修复状态 */
    fun updateFixStateOther() {
        if (ProtectStateHelper.isFixStateOther(this)) {
            findViewById<TextView>(R.id.tv_xfc).setText("已修复")
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(false)
            findViewById<TextView>(R.id.tv_xfc).setSelected(true)
        } else {
            findViewById<TextView>(R.id.tv_xfc).setText("去修复")
            findViewById<LinearLayout>(R.id.pro_xfc).setEnabled(true)
            findViewById<TextView>(R.id.tv_xfc).setSelected(false)
        }
    }

    /** 刷新状态：安全通知 */
    fun updateNotifyState() {
        // Both flags are saved to fields so openNotificationSettings can decide whether to open
        // the settings page.
        notificationEnabled = NotifyHelper.isNotificationEnabled(this)
        // The channel ID is checked only from API 26, which is where notification channels exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 1) 自己的渠道
            channelEnabled = NotifyHelper.isChannelEnabled(this, "zy")
            // 2) 只有“通知总开关 + 渠道” 都开了，才算安全通知开启
            if (notificationEnabled && channelEnabled) {
                findViewById<TextView>(R.id.tv_safe_nit).setText("已修复")
                findViewById<LinearLayout>(R.id.pro_safe_notifa).setEnabled(false)
                findViewById<TextView>(R.id.tv_safe_nit).setSelected(true)
            } else {
                findViewById<TextView>(R.id.tv_safe_nit).setText("去修复")
                findViewById<LinearLayout>(R.id.pro_safe_notifa).setEnabled(true)
                findViewById<TextView>(R.id.tv_safe_nit).setSelected(false)
            }
        } else {
            // Failures here are caught and dropped, so the row keeps its previous text.
            try {
                if (notificationEnabled) {
                    findViewById<TextView>(R.id.tv_safe_nit).setText("已修复")
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).setEnabled(false)
                    findViewById<TextView>(R.id.tv_safe_nit).setSelected(true)
                } else {
                    findViewById<TextView>(R.id.tv_safe_nit).setText("去修复")
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).setEnabled(true)
                    findViewById<TextView>(R.id.tv_safe_nit).setSelected(false)
                }
            } catch (e: Exception) {
            }
        }
    }

    /** 小米平台悬浮状态 */
    fun updateHeadsUpStateXiaomi() {
        if (!ProtectStateHelper.isHeadsUpXiaomi(this)) {
            findViewById<TextView>(R.id.tv_ht).setText("去开启")
            findViewById<LinearLayout>(R.id.pro_nitifa).setEnabled(true)
            findViewById<TextView>(R.id.tv_ht).setSelected(false)
        } else {
            findViewById<TextView>(R.id.tv_ht).setText("已开启")
            findViewById<LinearLayout>(R.id.pro_nitifa).setEnabled(false)
            findViewById<TextView>(R.id.tv_ht).setSelected(true)
        }
    }

    /** 小米平台声音状态 */
    fun updateSoundStateXiaomi() {
        if (!ProtectStateHelper.isSoundEnabledXiaomi(this)) {
            findViewById<TextView>(R.id.tv_sp).setText("去开启")
            findViewById<LinearLayout>(R.id.pro_sp).setEnabled(true)
            findViewById<TextView>(R.id.tv_sp).setSelected(false)
        } else {
            findViewById<TextView>(R.id.tv_sp).setText("已开启")
            findViewById<LinearLayout>(R.id.pro_sp).setEnabled(false)
            findViewById<TextView>(R.id.tv_sp).setSelected(true)
        }
    }

    /** 电池优化白名单状态 */
    @RequiresApi(Build.VERSION_CODES.M)
    fun updateBatteryWhitelistState() {
        // The row stays tappable until the helper reports the app as whitelisted; after a
        // requestCodeBattery result the row is re-read.
        if (!ProtectStateHelper.isBatteryWhitelisted(this)) {
            findViewById<TextView>(R.id.tv_bat_whit).setText("去开启")
            findViewById<LinearLayout>(R.id.pro_battery).setEnabled(true)
            findViewById<TextView>(R.id.tv_bat_whit).setSelected(false)
        } else {
            findViewById<TextView>(R.id.tv_bat_whit).setText("已开启")
            findViewById<LinearLayout>(R.id.pro_battery).setEnabled(false)
            findViewById<TextView>(R.id.tv_bat_whit).setSelected(true)
        }
    }

    /** 请求忽略电池优化（去开启） */
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun requestIgnoreBatteryOptimization() {
        // When no settings screen can handle the intent, the exception is only logged; the user
        // sees no message and the row stays tappable.
        try {
            // 跳转到系统“忽略电池优化”页面
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.setData(Uri.parse("package:$packageName"))
            startActivityForResult(intent, requestCodeBattery)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ========= 蜂鸣器状态 =========
    fun updateBuzzerState() {
        // Runs in onResume and again after the requestCodeSettings result from the sound settings
        // page.
        if (ProtectStateHelper.isBuzzerEnabled(this)) {
            findViewById<TextView>(R.id.tv_bz).setText("已开启")
            findViewById<LinearLayout>(R.id.pro_bz).setEnabled(false)
            findViewById<TextView>(R.id.tv_bz).setSelected(true)
        } else {
            findViewById<TextView>(R.id.tv_bz).setText("去开启")
            findViewById<LinearLayout>(R.id.pro_bz).setEnabled(true)
            findViewById<TextView>(R.id.tv_bz).setSelected(false)
        }
    }

    fun updateLoginInfo() {
        // When logged in with no stored phone, tv_phone is not set, so it keeps its earlier text,
        // for example the not-logged-in label shown before login.
        if (AdUtil.isLoggedIn()) {
            findViewById<TextView>(R.id.tv_logout).setVisibility(View.VISIBLE)
            if (!TextUtils.isEmpty(SpUtils.getString("login_phone"))) {
                // The stored phone goes through AdUtil.maskPhone before display, never raw.
                findViewById<TextView>(R.id.tv_phone).setText(
                    AdUtil.maskPhone(SpUtils.getString("login_phone"))
                )
            }
        } else {
            findViewById<TextView>(R.id.tv_phone).setText("未登录")
            findViewById<TextView>(R.id.tv_logout).setVisibility(View.GONE)
        }
    }

    fun updatePushSwitch() {
        // The image is chosen from the button's selected state, which was just set from the stored
        // flag, so the flag, the selected state and the icon stay in sync.
        findViewById<ImageButton>(R.id.iv_check).setSelected(SpUtils.getBoolean("isPush"))
        if (findViewById<ImageButton>(R.id.iv_check).isSelected()) {
            findViewById<ImageButton>(R.id.iv_check).setImageResource(R.mipmap.img_dk)
        } else {
            findViewById<ImageButton>(R.id.iv_check).setImageResource(R.mipmap.img_gb)
        }
    }
}
