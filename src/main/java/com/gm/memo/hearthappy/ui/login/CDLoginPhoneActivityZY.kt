/*
 * Runs the phone-and-code login screen: the buttons check the number and ask the view model for a
 * code or a login. The view model's LiveData answers with toasts or with the stored login.
 */
package com.gm.memo.hearthappy.ui.login

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.di.modules.isValidPhone
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyVMActivity
import device.id.SpUtils
import device.id.ToastUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Login by phone and SMS code. On success it keeps is_login, login_token and login_phone and
 * answers result code 200.
 */
class CDLoginPhoneActivityZY : BaseSkyVMActivity<LoginViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_login_phone

    override fun createViewModel(): LoginViewModel = getViewModel()

    override fun observeViewModel() {
        mViewModel.smsResult.observe(this) { ToastUtils.show("验证码已发送") }
        mViewModel.errorMessage.observe(this) { ToastUtils.show(it) }
        // Any login result saves the login and closes the screen; the token comes from the result.
        mViewModel.loginResult.observe(this) {
            SpUtils.put("is_login", true)
            SpUtils.put("login_token", it.token)
            // The number is read from the field again at this point, so it is whatever the field
            // holds when the answer arrives.
            SpUtils.put("login_phone", phone())
            setResult(200)
            finish()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            // An invalid number shows a toast and sends nothing.
            if (checkPhone()) mViewModel.getSMS(emptyMap(), phone(), "login")
        }
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
            when {
                // Nothing happens here, because checkPhone has already shown its toast.
                !checkPhone() -> {}
                code.isEmpty() -> ToastUtils.show("请输入验证码")
                else -> mViewModel.login(emptyMap(), phone(), code)
            }
        }
    }

    override fun initData() {
    }

    /**
     * Trimmed, so spaces around the number don't fail the check.
     */
    private fun phone() = findViewById<EditText>(R.id.et_phone).text.toString().trim()

    private fun checkPhone(): Boolean {
        if (isValidPhone(phone())) return true
        ToastUtils.show("请输入正确的手机号码")
        return false
    }
}
