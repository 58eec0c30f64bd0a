/*
 * Exercises SkyFeedbackActivity against the backend that AppRule(backend = true) provides. Filling
 * the form and pressing commit must send exactly one feedback record, show a success toast and
 * finish the screen. Each type button maps to a numeric feedbackType and recolours the group so
 * only the chosen one looks checked. A short phone number or blank content is refused before
 * anything is sent, and the contact dialog copies a number to the clipboard.
 */
package com.gm.memo.hearthappy

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.gm.memo.hearthappy.ui.mine.SkyFeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @get:Rule
    val app = AppRule(backend = true)

    /**
     * Every test starts the screen through create, start and resume with a "title" extra, and that
     * extra is the text the title bar must show.
     */
    private fun open(): SkyFeedbackActivity = Robolectric.buildActivity(
        SkyFeedbackActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SkyFeedbackActivity::class.java).putExtra("title", "意见反馈")
    ).setup().get()

    @Test
    fun submittedFeedbackReachesTheServerAndCloses() {
        val activity = open()
        assertEquals("意见反馈", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        activity.findViewById<RadioButton>(R.id.rb_ts).isChecked = true
        // The surrounding spaces must be gone in the record the server receives, so the content is
        // trimmed before it is sent.
        activity.findViewById<EditText>(R.id.et_idea).setText("  列表滑动时卡顿  ")
        activity.findViewById<EditText>(R.id.et_phone).setText("13812345678")
        activity.findViewById<TextView>(R.id.tv_commit).performClick()
        // Submission completes off the click, so the screen finishing is the sign that the server
        // answered and the toast was shown.
        waitUntil { activity.isFinishing }

        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        val sent = app.server.feedbacks().single()
        assertEquals("列表滑动时卡顿", sent["content"])
        assertEquals("13812345678", sent["contactInformation"])
        // Checking rb_ts selects code 2, following the mapping in the next test. "1.0.0" is the
        // version reported by the app under test.
        assertEquals(2, sent["feedbackType"])
        assertEquals("1.0.0", sent["appVersion"])
    }

    @Test
    fun eachTypeSetsItsCodeAndColoursItselfAsChosen() {
        val activity = open()
        val checked = activity.getColor(R.color.feedback_type_checked)
        val normal = activity.getColor(R.color.feedback_type_normal)
        // The codes are gz 3, ts 2, qt 99 and jy 1. For each choice, the chosen button must have
        // the checked colour and the other three the normal one, so choosing a button also resets
        // the colour of the one chosen before.
        val types = mapOf(R.id.rb_gz to 3, R.id.rb_ts to 2, R.id.rb_qt to 99, R.id.rb_jy to 1)
        for ((id, code) in types) {
            activity.findViewById<RadioButton>(id).isChecked = true
            assertEquals(code, activity.feedbackType)
            for (other in types.keys) {
                val colour = activity.findViewById<RadioButton>(other).currentTextColor
                assertEquals("button $other after choosing $id", if (other == id) checked else normal, colour)
            }
        }
    }

    @Test
    fun invalidPhoneOrEmptyContentIsRefused() {
        val activity = open()
        activity.findViewById<EditText>(R.id.et_idea).setText("内容")
        // Ten digits is one short of a mobile number, so the phone check refuses this even though
        // content is present.
        activity.findViewById<EditText>(R.id.et_phone).setText("1381234567")
        activity.findViewById<TextView>(R.id.tv_commit).performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())

        // Content of spaces only, with a valid phone, gets the empty-field message, so the content
        // is trimmed before the empty check.
        activity.findViewById<EditText>(R.id.et_idea).setText("   ")
        activity.findViewById<EditText>(R.id.et_phone).setText("13812345678")
        activity.findViewById<TextView>(R.id.tv_commit).performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // Neither refused attempt closes the screen or reaches the server.
        assertTrue(app.server.feedbacks().isEmpty())
    }

    @Test
    fun contactDialogCopiesTheNumber() {
        val activity = open()
        activity.findViewById<TextView>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button in the contact dialog puts "123456789" on the primary clip and confirms
        // with a toast.
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
