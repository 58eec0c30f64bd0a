/*
 * Covers phone and SMS-code login against the backend from AppRule(backend = true). The protection
 * page starts CDLoginPhoneActivityZY for a result with request code 100. The login screen asks the
 * server for a code and logs in with the code the server recorded. It then stores is_login,
 * login_phone and login_token in SpUtils and finishes with result 200, after which the protection
 * page shows a masked number. Logout clears the flag and token, a malformed phone or wrong code is
 * refused, and toLogin opens the same screen.
 */
package com.gm.memo.hearthappy

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.di.modules.toLogin
import com.gm.memo.hearthappy.ui.login.CDLoginPhoneActivityZY
import com.gm.memo.hearthappy.ui.mine.SkyProtectActivity
import device.id.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val app = AppRule(backend = true)

    private val phone = "13812345678"

    @Test
    fun loginFromTheProtectionPageThenLogout() {
        val protect = Robolectric.buildActivity(SkyProtectActivity::class.java).setup().get()
        assertEquals("未登录", protect.findViewById<TextView>(R.id.tv_phone).text.toString())
        protect.findViewById<LinearLayout>(R.id.ly_login).performClick()
        val request = shadowOf(protect).nextStartedActivityForResult
        assertEquals(100, request.requestCode)
        // The login screen is built from the exact intent the protection page sent, so whatever
        // that intent carries reaches it.
        val login = Robolectric.buildActivity(CDLoginPhoneActivityZY::class.java, request.intent).setup().get()

        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<TextView>(R.id.tv_get_code).performClick()
        // Both conditions are required: the server must have recorded a code for this phone, and
        // the screen must have shown its sent toast, which means the request finished on the app
        // side too.
        waitUntil { app.server.lastSmsCode(phone) != null && ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        login.findViewById<EditText>(R.id.et_code).setText(app.server.lastSmsCode(phone))
        login.findViewById<TextView>(R.id.tv_login).performClick()
        waitUntil { login.isFinishing }

        assertEquals(200, shadowOf(login).resultCode)
        assertTrue(SpUtils.getBoolean("is_login"))
        assertEquals(phone, SpUtils.getString("login_phone"))
        // The stored token must map back to this phone on the server, so it comes from the login
        // response and is not made up locally.
        assertEquals(phone, app.server.tokenOwner(SpUtils.getString("login_token")!!))
        // Robolectric does not pass results back by itself. receiveResult hands the 200 result to
        // the protection page the way onActivityResult would.
        shadowOf(protect).receiveResult(request.intent, 200, null)
        // Masking keeps the first three and last four digits, so 13812345678 shows as 138****5678.
        assertEquals("138****5678", protect.findViewById<TextView>(R.id.tv_phone).text.toString())

        protect.findViewById<TextView>(R.id.tv_logout).performClick()
        assertEquals("未登录", protect.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertFalse(SpUtils.getBoolean("is_login"))
        // After logout the token must read back as an empty string.
        assertEquals("", SpUtils.getString("login_token"))
    }

    @Test
    fun wrongPhoneAndWrongCodeAreRefused() {
        val login = Robolectric.buildActivity(CDLoginPhoneActivityZY::class.java).setup().get()
        // This number has eleven digits but starts with "12", so length alone does not decide
        // whether it is accepted.
        login.findViewById<EditText>(R.id.et_phone).setText("12812345678")
        login.findViewById<TextView>(R.id.tv_get_code).performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<TextView>(R.id.tv_get_code).performClick()
        waitUntil { app.server.lastSmsCode(phone) != null && ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        // This picks a code that always differs from the real one: 222222 if the server sent
        // 111111, and 111111 otherwise.
        val wrong = if (app.server.lastSmsCode(phone) == "111111") "222222" else "111111"
        login.findViewById<EditText>(R.id.et_code).setText(wrong)
        login.findViewById<TextView>(R.id.tv_login).performClick()
        // showedToast looks at every toast shown so far, so a later toast cannot hide the refusal.
        waitUntil { ShadowToast.showedToast("验证码错误") }
        assertFalse(login.isFinishing)
        assertFalse(SpUtils.getBoolean("is_login"))
    }

    @Test
    fun adUtilOpensTheLoginScreen() {
        val protect = Robolectric.buildActivity(SkyProtectActivity::class.java).setup().get()
        toLogin(protect)
        assertEquals(CDLoginPhoneActivityZY::class.java.name, shadowOf(protect).nextStartedActivity.component!!.className)
    }
}
