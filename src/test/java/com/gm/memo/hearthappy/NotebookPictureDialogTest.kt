/*
 * Shows NotebookPictureDialog over SkyAboutUsActivity with three pictures and checks that only one
 * picture can be chosen at a time. Save stays disabled until a picture is chosen. Choosing another
 * picture moves the mark, and clicking the chosen one again clears it. Save hands the chosen
 * PictureBean's iconId to the listener, and only that one.
 */
package com.gm.memo.hearthappy

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gm.memo.hearthappy.bean.PictureBean
import com.gm.memo.hearthappy.dialog.NotebookPictureDialog
import com.gm.memo.hearthappy.ui.mine.SkyAboutUsActivity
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
class NotebookPictureDialogTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun oneChosenPictureIsHandedOn() {
        val activity = Robolectric.buildActivity(SkyAboutUsActivity::class.java).setup().get()
        val chosen = mutableListOf<Int>()
        val dialog = NotebookPictureDialog()
        dialog.pictures = arrayListOf(PictureBean(R.mipmap.img_dk), PictureBean(R.mipmap.img_gb), PictureBean(R.mipmap.ic_launcher))
        dialog.listener = object : NotebookPictureDialog.PictureSelectListener {
            override fun onPictureSelected(bean: PictureBean) {
                chosen.add(bean.iconId)
            }
        }
        dialog.show(activity.supportFragmentManager, "pictures")
        // Idling commits the dialog fragment's transaction, so its view exists before requireView
        // is called.
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        val save = view.findViewById<TextView>(R.id.tv_notebook_picture_save)
        // The rows are read again on every call, so each check sees the rows as they are bound
        // after the latest click.
        fun pictures() = view.findViewById<RecyclerView>(R.id.recycler_notebook_picture).rows()
            .map { it.findViewById<ImageView>(R.id.iv_notebook_picture) }

        assertFalse(save.isEnabled)
        // performClick runs the click listener even on a disabled view, so this reaches the
        // dialog's own check for an empty selection.
        save.performClick()
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        pictures()[0].performClick()
        assertTrue(save.isEnabled)
        pictures()[1].performClick()
        // After the first then the second picture is clicked, only the second is marked: choosing
        // one clears the other.
        assertEquals(listOf(false, true, false), pictures().map { it.isSelected })
        pictures()[1].performClick()
        assertEquals(listOf(false, false, false), pictures().map { it.isSelected })
        assertFalse(save.isEnabled)
        pictures()[2].performClick()
        save.performClick()
        // The listener was called once, with the last picture only. Earlier picks that were then
        // cleared never reach it.
        assertEquals(listOf(R.mipmap.ic_launcher), chosen)
    }
}
