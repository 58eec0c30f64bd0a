/*
 * Runs the launch screen: it makes sure the user has accepted the agreements, then starts
 * background startup requests and opens the main screen after a fixed delay. Agreement links are
 * written to SpUtils on every launch, either as fixed values for one channel or from a background
 * request. Accepting the dialog calls initApplication and then startLoading; if the agreements
 * were already accepted, startLoading runs straight away. Both handlers are cleared in onDestroy,
 * so the delayed navigation cannot fire after the activity is gone.
 */
package com.gm.memo.hearthappy.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.app.SkyMyApplication
import com.gm.memo.hearthappy.ui.MainActivity
import com.gm.memo.hearthappy.ui.base.BaseSkyActivity
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import app.di.modules.AgreementManager
import device.id.DeviceUtils
import device.id.SpUtils
import lib.common.core.app.net.ApiClient
import lib.common.core.app.util.ChannelUtils
import app.core.common.util.ui.dialog.AgreementDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivityZs : BaseSkyActivity() {
    /**
     * Holds the delayed navigateRunnable posted by startLoading.
     */
    private val handler = Handler()
    private val navigateRunnable = Runnable { openMainActivity() }
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onDestroy() {
        super.onDestroy()
        // 清理所有消息和runnable回调
        mainHandler.removeCallbacksAndMessages(null)
        // Without this, a pending navigateRunnable would still start MainActivity if the activity
        // were destroyed within the 4-second wait.
        handler.removeCallbacksAndMessages(null)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // 重写这个方法在启屏页上，屏蔽后退键的作用
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    /**
     * Builds request extras from the source tag and device id, then saves any new token in the
     * background; navigation does not wait for this to finish.
     */
    private fun fetchToken() {
        val channel = "your_app_source"
        val extras: MutableMap<String, Any> = LinkedHashMap()
        extras["appSource"] = channel
        extras["reqimei"] = DeviceUtils.getUdid()
        // A stored login_token is sent only when it is non-empty, so the first launch sends no
        // token key.
        if (SpUtils.getString("login_token").isNullOrEmpty()) {}
        else{
            extras["token"] = SpUtils.getString("login_token")!!
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val skyApi = ApiClient(1).createApi()
                val response = skyApi.getToken(extras, DeviceUtils.getUdid())
                // Only a 200 code with data replaces the stored token; any other result or
                // exception keeps the previous value.
                if (response.code == 200 && response.data != null) {
                    SpUtils.put("login_token", response.data!!.token)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Runs before the agreement check, so the links are refreshed whether or not the user has
        // already agreed.
        loadAgreements()
        if (AgreementManager.agreementStatus) {
            startLoading()
        } else {
            AgreementDialog.show(
                this,
                object : AgreementDialog.Callback() {
                    override fun onDisagree() {
                        // Disagreeing closes the splash without posting navigation, so the app
                        // goes no further.
                        finish()
                    }

                    override fun onAgree() {
                        AgreementManager.agreementStatus = true
                        // Application setup after consent runs before the loading requests that
                        // follow it.
                        initApplication()
                        startLoading()
                    }
                })
        }


    }

    override fun initData() {

    }


    private fun initApplication() {
        SkyMyApplication.getInstance().initAfterAgreement()
    }

    private fun loadAgreements() {
        val channel = ChannelUtils.getChannelName(this)

        // 判断条件：如果是 baidu 渠道，直接硬编码协议，不走网络
        if (channel == "baidu") {
            SpUtils.put("privacy_agreement", "https://h5.examplecorp.example/protocol-config/your_app_source/1006d3ec2dbd4b2d9d5bcb2dce7ddbfc.html")
            SpUtils.put("user_agreement", "https://h5.examplecorp.example/protocol-config/your_app_source/93c5565e48a2441abd7387a88f8096a4.html")
            SpUtils.put("sdk_list_agreement", "https://h5.examplecorp.example/protocol-config/your_app_source/422d7ea39afe448898c771c2d5652ef5.html")
            SpUtils.put("detailed_list_agreement", "https://h5.examplecorp.example/protocol-config/your_app_source/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        // The other channels request the list and map protocolType 1, 2, 7 and 8 to the four keys.
        // Null entries and other types are skipped, and a failed request leaves the stored links
        // unchanged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val skyApi = ApiClient(1).createApi()
                val response = skyApi.getAgreementList()
                if (response.code == 200 && response.data != null) {
                    for (entry in response.data!!) {
                        if (entry == null) continue
                        val type = entry.protocolType
                        if (type == 1) {
                            SpUtils.put("privacy_agreement", entry.protocolUrl)
                        }
                        if (type == 2) {
                            SpUtils.put("user_agreement", entry.protocolUrl)
                        }
                        if (type == 7) {
                            SpUtils.put("sdk_list_agreement", entry.protocolUrl)
                        }
                        if (type == 8) {
                            SpUtils.put("detailed_list_agreement", entry.protocolUrl)
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }

    }

    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // After the intent starts, finish removes the splash, so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    private fun startLoading() {
        fetchToken()
        fetchAccountKeys()
        // 4 秒后进入主界面
        handler.postDelayed(navigateRunnable, 4000L)
    }

    private fun fetchAccountKeys() {
        // The callback stores the two values it receives under huoshan_ak and huoshan_sk; if it is
        // never called, nothing is stored.
        KeyInfro.getAcccount(
            "your_app_source",
            false,
            "examplecorp",
            object : AccountCallBack() {
                override fun zijieInfro(accesskeyId: String, secret: String) {
                    SpUtils.put("huoshan_ak", accesskeyId)
                    SpUtils.put("huoshan_sk", secret)
                }
            })

    }

}
