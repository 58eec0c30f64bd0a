/*
 * Checks what the splash screen fetches in the background once the agreement is accepted, with
 * AppRule's local backend server answering. The first test idles the main looper until both the
 * agreement addresses and the login token are stored. It then checks that each address is a page
 * name under the server's h5 path, and that the server ties the token to this device's udid.
 */
package com.gm.memo.hearthappy

import app.di.modules.AgreementManager
import com.gm.memo.hearthappy.ui.splash.SplashActivityZs
import device.id.DeviceUtils
import device.id.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashBackgroundTest {
    @get:Rule
    val app = AppRule(backend = true)

    @Test
    fun agreementAddressesAndTokenAreSaved() {
        AgreementManager.agreementStatus = true
        Robolectric.buildActivity(SplashActivityZs::class.java).setup()
        waitUntil { SpUtils.contains("detailed_list_agreement") && !SpUtils.getString("login_token").isNullOrEmpty() }

        val base = "http://127.0.0.1:18080/h5/"
        assertEquals(base + "privacy.html", SpUtils.getString("privacy_agreement"))
        assertEquals(base + "user.html", SpUtils.getString("user_agreement"))
        assertEquals(base + "sdk.html", SpUtils.getString("sdk_list_agreement"))
        assertEquals(base + "personal.html", SpUtils.getString("detailed_list_agreement"))
        assertEquals(DeviceUtils.getUdid(), app.server.tokenOwner(SpUtils.getString("login_token")!!))
    }

    @Test
    fun baiduChannelKeepsTheBuiltInAddresses() {
        val context = RuntimeEnvironment.getApplication()
        // The channel value is put into the app's meta-data before the splash is built. The four
        // keys are then checked right after setup, without waiting, and they hold the built-in
        // addresses rather than fetched ones.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData.putString("UMENG_CHANNEL", "baidu")
        Robolectric.buildActivity(SplashActivityZs::class.java).setup()
        for (key in listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")) {
            assertTrue(key, SpUtils.getString(key)!!.startsWith("https://h5.examplecorp.example/protocol-config/"))
        }
    }
}
