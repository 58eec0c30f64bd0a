/*
 * Checks MainActivity's four bottom tabs. Each Tab ties the tab's button, label and icon views to
 * its on and off icon resources and the fragment class it shows. A click must select only that
 * button, colour its label, load its "on" icon and leave only its fragment visible. The other
 * fragments stay added but hidden, so each tab's fragment is made once and reused. Recreating the
 * activity must leave only the notes fragment, and back must be pressed twice within two seconds
 * to finish.
 */
package com.gm.memo.hearthappy

import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gm.memo.hearthappy.ui.MainActivity
import com.gm.memo.hearthappy.ui.huoshan.page.FunctionalDisplayFragment
import com.gm.memo.hearthappy.ui.note.note.ZSBNoteListFragment
import com.gm.memo.hearthappy.ui.phonecool.WCPhoneCoolingFragment
import com.gm.memo.hearthappy.ui.wardrobe.WardrobeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    @get:Rule
    val app = AppRule()

    /**
     * A single shadow of the main looper is shared; idling it after a click lets the fragment
     * transaction commit before anything is checked.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    private class Tab(val button: Int, val label: Int, val icon: Int, val on: Int, val off: Int, val fragment: Class<out Fragment>)

    private val tabs = listOf(
        Tab(R.id.ll_one, R.id.tv_one, R.id.iv_one, R.mipmap.tab_note_on, R.mipmap.tab_note_off, ZSBNoteListFragment::class.java),
        Tab(R.id.ll_two, R.id.tv_two, R.id.iv_two, R.mipmap.tab_wardrobe_on, R.mipmap.tab_wardrobe_off, WardrobeFragment::class.java),
        Tab(R.id.ll_three, R.id.tv_three, R.id.iv_three, R.mipmap.tab_comic_on, R.mipmap.tab_comic_off, FunctionalDisplayFragment::class.java),
        Tab(R.id.ll_four, R.id.tv_four, R.id.iv_four, R.mipmap.tab_cool_on, R.mipmap.tab_cool_off, WCPhoneCoolingFragment::class.java)
    )

    /** The tab fragments (ImmersionBar adds one of its own). */
    private fun MainActivity.fragments() = supportFragmentManager.fragments.filter { f -> tabs.any { it.fragment.isInstance(f) } }

    @Test
    fun eachTabShowsItsFragmentAndMarksOnlyItself() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val notes = main.fragments().single()
        // The tabs are visited in the order two, three, four, then one, so the notes tab shown at
        // start is checked last, after it has been hidden.
        for (chosen in tabs.drop(1) + tabs.first()) {
            main.findViewById<LinearLayout>(chosen.button).performClick()
            looper.idle()
            for (tab in tabs) {
                val on = tab === chosen
                assertEquals(on, main.findViewById<LinearLayout>(tab.button).isSelected)
                assertEquals(
                    main.getColor(if (on) R.color.main_tab_selected else R.color.main_tab_normal),
                    main.findViewById<TextView>(tab.label).currentTextColor
                )
                // createdFromResId reports which mipmap the icon's drawable was loaded from, which
                // tells the on icon from the off icon.
                assertEquals(if (on) tab.on else tab.off, shadowOf(main.findViewById<ImageView>(tab.icon).drawable).createdFromResId)
            }
            val fragments = main.fragments()
            // Comparing with listOf(false) fails if there is no fragment of the chosen class, if
            // there are two, or if the one there is hidden.
            assertEquals(listOf(false), fragments.filter { chosen.fragment.isInstance(it) }.map { it.isHidden })
            assertTrue(fragments.filterNot { chosen.fragment.isInstance(it) }.all { it.isHidden })
        }
        // After all four tabs have been visited there are exactly four tab fragments, and the
        // notes fragment is the same instance as at start.
        assertEquals(4, main.fragments().size)
        assertSame(notes, main.fragments().first { it is ZSBNoteListFragment })

        main.findViewById<LinearLayout>(R.id.ll_one).performClick()
        looper.idle()
        // Going back to a visited tab adds nothing new and simply shows the existing notes
        // fragment again.
        assertEquals(4, main.fragments().size)
        assertFalse(notes.isHidden)
    }

    @Test
    fun aRecreatedMainShowsOnlyTheNotesTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<LinearLayout>(R.id.ll_two).performClick()
        looper.idle()
        val main = controller.recreate().get()
        looper.idle()
        // After recreation the wardrobe fragment chosen before is not among the tab fragments.
        // Only the notes fragment is there, and it is visible.
        assertEquals(listOf(false), main.fragments().map { it.isHidden })
        assertTrue(main.fragments().single() is ZSBNoteListFragment)
    }

    @Test
    fun backTwiceWithinTwoSecondsCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // the app times the presses by the wall clock
        Thread.sleep(2100)
        ShadowToast.reset()
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // This third press comes within two seconds of the second, so the activity finishes.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
