/*
 * Collects user feedback and hands it to SkyFeedbackViewModel. The radio group listener writes the
 * chosen category into feedbackType. onSubmitClick later reads that value together with the
 * content and phone fields, validates the phone and checks for empty input, and then builds a
 * SkyFeedbackBean. The view model's submit result is observed and, when it arrives, shown as a
 * toast before the activity finishes. A separate contact dialog, whose Dialog object is created
 * once and reused, lets the user copy a fixed number to the clipboard.
 */
package com.gm.memo.hearthappy.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.bean.SkyFeedbackBean
import com.gm.memo.hearthappy.ui.base.BaseSkyVMActivity
import com.gm.memo.hearthappy.vm.SkyFeedbackViewModel

import java.util.regex.Pattern

import org.koin.androidx.viewmodel.ext.android.getViewModel

import device.id.AppVersionUtils
import device.id.DeviceUtils
import device.id.NativeAdLoader
import device.id.StringUtils
import device.id.ToastUtils

class SkyFeedbackActivity : BaseSkyVMActivity<SkyFeedbackViewModel>() {
    /**
     * Created on the first showContactDialog call and reused afterwards; onDialogDismissClick
     * depends on it having been set by then.
     */
    var feedbackDialog: Dialog? = null
    /**
     * This is the category sent with the report; the radio listener sets it to 3, 2, 1 or 99 and
     * onSubmitClick reads it, so if no button is ever selected the value 1 is sent.
     */
    var feedbackType = 1 // 反馈类型，默认为 1
    override fun getLayoutId(): Int = R.layout.activity_feedback
    override fun initViews(savedInstanceState: Bundle?) {
        NativeAdLoader.setupTopBar(this, findViewById<ConstraintLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onCloseClick(it)
        }
        // An optional title extra replaces the layout's title; a null or empty extra keeps the
        // default text.
        if (intent != null) {
            val title: String? = intent.getStringExtra("title")

            if(!title.isNullOrEmpty()) findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        }

        val feedbackContent = findViewById<EditText>(R.id.et_idea)
        feedbackContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // This only warns: a toast appears on every edit while the text is 200 characters
                // or longer, and nothing here trims or blocks the input.
                if (findViewById<EditText>(R.id.et_idea)?.text!!.length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
        val phone = findViewById<EditText>(R.id.et_phone)
        phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        // Each branch sets feedbackType and recolors all four buttons so that only the checked one
        // uses the checked color: rb_gz gives 3, rb_ts gives 2, rb_jy gives 1 and rb_qt gives 99.
        findViewById<RadioGroup>(R.id.rg_feedback)
            .setOnCheckedChangeListener { radioGroup, id ->
                when (id) {
                    R.id.rb_gz -> {
                        feedbackType = 3
                        findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                            resources.getColor(R.color.feedback_type_checked)
                        )
                        findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                        findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                        findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                    }

                    R.id.rb_ts -> {
                        feedbackType = 2
                        findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                            resources.getColor(R.color.feedback_type_checked)
                        )
                        findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                        findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                        findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                    }

                    R.id.rb_jy -> {
                        feedbackType = 1
                        findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                            resources.getColor(R.color.feedback_type_checked)
                        )
                        findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                        findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                        findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                    }

                    R.id.rb_qt -> {
                        feedbackType = 99
                        findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                            resources.getColor(R.color.feedback_type_checked)
                        )
                        findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                        findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                        findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                            resources.getColor(R.color.feedback_type_normal)
                        )
                    }
                }
            }
        // This replaces the back listener set earlier in initViews; both listeners end in
        // finish().
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClick(it)
        }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            onSubmitClick(it)
        }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            onContactClick(it)
        }
    }

    override fun initData() {

    }

    override fun createViewModel(): SkyFeedbackViewModel {
        return getViewModel()
    }
    /**
     * Every submit result, whatever its text, is shown as a toast and then closes the screen; the
     * observer is bound to this activity as lifecycle owner.
     */
    override fun observeViewModel() {
        mViewModel.getSubmitResult().observe(this) {
            onSubmitResult(it)
        }
    }
    fun onCloseClick(view: View) {
        finish()
    }

    fun onSubmitResult(string: String) {
        ToastUtils.show(string)
        finish()
    }
    fun onBackClick(view: View) {
        finish()
    }
    fun onSubmitClick(view: View) {
        val phone =  findViewById<EditText>(R.id.et_phone).text.toString()
        // The raw, untrimmed text must be exactly 11 characters and must match isValidPhone, so
        // 13812345678 passes, while 12812345678 or a number with a trailing space is rejected.
        if(phone.length!=11||!isValidPhone(phone)) {
            ToastUtils.show("请输入正确的手机号码")
            return
        }
        // Characters at or below the space code, including tabs and newlines, are stripped from
        // both ends before the emptiness check.
        val feedbackContent =
            findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
        val contactInfo =
            findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
        if (StringUtils.isEmpty(feedbackContent) || StringUtils.isEmpty(contactInfo)) {
            ToastUtils.show("反馈内容或者联系人不能为空")
            return
        }

        if (findViewById<EditText>(R.id.et_phone).text.toString().length!=11) {
            ToastUtils.show("反馈内容或者联系人不能为空")
            return
        }

        // The fields are read again from the views, not from the locals above, with the same
        // trimming, so the values sent are the ones just validated.
        val feedbackRequestData = SkyFeedbackBean()
        feedbackRequestData.appSource = "xybwl"
        // The app source is a fixed string, while the version and device id come from the
        // device.id helpers.
        feedbackRequestData.appVersion = AppVersionUtils.getVersionName()
        feedbackRequestData.deviceId = DeviceUtils.getUdid()
        feedbackRequestData.content =
            findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
        feedbackRequestData.contactInformation =
            findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
        feedbackRequestData.feedbackType = feedbackType

        // No result is handled here; the response arrives through getSubmitResult, which
        // observeViewModel watches.
        mViewModel.submitFeedback(data = feedbackRequestData)
    }
    fun onContactClick(view: View) {
        showContactDialog()
    }

    fun showContactDialog() {
        if (feedbackDialog == null) {
            feedbackDialog = Dialog(this, R.style.AppDialog)
        }
        val dialogWindow = feedbackDialog!!
        // setContentView runs on every call, so the dialog's views are replaced and both click
        // listeners are bound again each time it opens.
        dialogWindow.setContentView(R.layout.dialog_feedback_contact)

        val closeButton = dialogWindow.findViewById<View>(R.id.iv_close)
        closeButton.setOnClickListener { view: View -> this.onDialogDismissClick(view) }

        val copyQQButton = dialogWindow.findViewById<View>(R.id.tv_copy)
        copyQQButton.setOnClickListener { view: View -> this.onCopyQqClick(view) }

        // Besides the close icon, a tap outside the dialog also dismisses it.
        dialogWindow.setCanceledOnTouchOutside(true)
        dialogWindow.show()
    }

    fun onDialogDismissClick(view: View) {
        feedbackDialog!!.dismiss()
    }

    fun onCopyQqClick(view: View) {
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Copies a fixed number as plain text under the label Label, then confirms with a toast
        // through the application context.
        val clipData = ClipData.newPlainText("Label", "123456789")
        clipboardManager.setPrimaryClip(clipData)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * 检查手机号码格式是否正确
     *
     * @param phone 手机号码字符串
     * @return 如果格式正确返回 true，否则返回 false
     */
    fun isValidPhone(phone: String): Boolean {
        return try {
            // Accepts exactly 11 digits that start with 1 and have 3 to 9 as the second digit;
            // matches() already tests the whole string, so the anchors add no further constraint.
            val regex = "^1[3-9]\\d{9}$"
            val pattern = Pattern.compile(regex)
            val matcher = pattern.matcher(phone)
            matcher.matches()
        } catch (e: Exception) {
            // 出现异常时返回 false
            false
        }
    }

}
