/*
 * Runs the picture-to-comic flow end to end under Robolectric: open the tab from the main screen,
 * pick a picture in the chooser, then check the result screen and its bitmap. Helpers such as
 * waitUntil, putPictures and allowAllFilesAccess set up the device state. Native graphics mode
 * makes bitmaps hold real pixels, so they can be read back. Two smaller tests cover going on with
 * nothing chosen and the report link.
 */
package com.gm.memo.hearthappy

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.modules.AgreementManager
import com.airbnb.lottie.LottieAnimationView
import com.gm.memo.hearthappy.ui.MainActivity
import com.gm.memo.hearthappy.ui.huoshan.camera.SimpleSelectPictureBaseVMActivity
import com.gm.memo.hearthappy.ui.huoshan.page.LPHSRxmhPictureHcActivity
import com.gm.memo.hearthappy.ui.mine.SkyFeedbackActivity
import com.gm.memo.hearthappy.ui.splash.SplashActivityZs
import device.id.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComicTest {
    @get:Rule
    val app = AppRule(backend = true)

    /**
     * Switches to the third tab and waits for the fragment's views to exist before returning.
     */
    private fun comicTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<LinearLayout>(R.id.ll_three).performClick()
        waitUntil { main.findViewById<View>(R.id.lottie_functional_display) != null }
        return main
    }

    private fun openChooser(main: MainActivity): SimpleSelectPictureBaseVMActivity {
        main.findViewById<TextView>(R.id.tv_functional_display_immediate_use).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The chooser must be opened with type 1; any other value fails here.
        assertEquals(1, intent.getIntExtra("type", 0))
        return Robolectric.buildActivity(SimpleSelectPictureBaseVMActivity::class.java, intent).setup().get()
    }

    /**
     * Looked up afresh each time because a click may rebind rows and replace their views.
     */
    private fun SimpleSelectPictureBaseVMActivity.ticks() =
        findViewById<RecyclerView>(R.id.rv).rows().map { it.findViewById<ImageView>(R.id.iv_check) }

    @Test
    fun chosenPictureComesBackAsAComic() {
        AgreementManager.agreementStatus = true
        Robolectric.buildActivity(SplashActivityZs::class.java).setup()
        // Waits until the splash has stored a non-empty huoshan_sk preference.
        waitUntil { !SpUtils.getString("huoshan_sk").isNullOrEmpty() }
        allowAllFilesAccess()
        val pictures = putPictures(3)
        val main = comicTab()
        main.showWindow()
        val lottie = main.findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        // played: Robolectric runs a looping animation twice, so it stops at its last frame
        waitUntil { lottie.composition != null && lottie.frame > 0 }

        val chooser = openChooser(main)
        // The media query behind the chooser must have opened at least one cursor and closed all
        // of them.
        assertTrue(MediaPictures.cursors.isNotEmpty() && MediaPictures.cursors.all { it.isClosed })
        chooser.ticks()[0].performClick()
        chooser.ticks()[1].performClick()
        // Ticking row 1 after row 0 moves the tick rather than adding one, so only one picture can
        // be chosen.
        assertEquals(listOf(false, true, false), chooser.ticks().map { it.isSelected })
        chooser.ticks()[1].performClick()
        // Ticking the chosen row again clears it.
        assertEquals(listOf(false, false, false), chooser.ticks().map { it.isSelected })
        chooser.ticks()[2].performClick()
        chooser.findViewById<TextView>(R.id.tv_sure).performClick()

        val intent: Intent = shadowOf(chooser).nextStartedActivity
        assertEquals(LPHSRxmhPictureHcActivity::class.java.name, intent.component!!.className)
        // Row 2 carries pictures[0], so the chooser lists the pictures in the reverse of
        // putPictures' order.
        assertEquals(pictures[0], intent.getStringExtra("imageUri"))
        val comic = Robolectric.buildActivity(LPHSRxmhPictureHcActivity::class.java, intent).setup().get()
        val result = comic.findViewById<ImageView>(R.id.iv_picture_result)
        waitUntil { result.drawable != null }
        assertEquals("漫画已生成", comic.findViewById<TextView>(R.id.tv_picture_state).text.toString())
        val bitmap = (result.drawable as BitmapDrawable).bitmap
        assertEquals(40, bitmap.width)
        for (x in 0 until bitmap.width) for (y in 0 until bitmap.height) {
            val pixel = bitmap.getPixel(x, y)
            for (channel in listOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel))) {
                // A multiple of 85 means each channel is one of 0, 85, 170 or 255, the four levels
                // that 255 splits into in steps of 85.
                assertTrue("posterized to four levels", channel % 85 == 0)
            }
        }
    }

    @Test
    fun nextWithoutAPictureOnlyToasts() {
        allowAllFilesAccess()
        putPictures(2)
        val chooser = openChooser(comicTab())
        chooser.findViewById<TextView>(R.id.tv_sure).performClick()
        // The toast text is the chooser's no-picture message; no activity starts and the chooser
        // stays open.
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(chooser).nextStartedActivity)
        assertFalse(chooser.isFinishing)
    }

    @Test
    fun reportOpensFeedbackTitledComplaint() {
        val main = comicTab()
        main.findViewById<TextView>(R.id.tv_jb).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val feedback = Robolectric.buildActivity(SkyFeedbackActivity::class.java, intent).setup().get()
        // The tv_jb link must open feedback with this title.
        assertEquals("投诉举报", feedback.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
