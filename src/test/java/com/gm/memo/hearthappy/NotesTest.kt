/*
 * Covers notes stored in Room's AppDatabase: adding and editing in ZSBNoteListAddActivity, and
 * listing, deleting and pinning in MainActivity's notes tab. Notes are seeded and read back
 * through db(), and clearNotes empties every table after each test so no note carries over to the
 * next. The list must show pinned notes first and, within each group, the newest createTime first.
 * Times are fixed-width "yyyy-MM-dd HH:mm:ss" strings, so their text order is also their time
 * order.
 */
package com.gm.memo.hearthappy

import android.content.Intent
import android.widget.EditText
import android.widget.TextClock
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gm.memo.hearthappy.ui.MainActivity
import com.gm.memo.hearthappy.ui.note.dao.AppDatabase
import com.gm.memo.hearthappy.ui.note.note.ZSBNoteListAddActivity
import memo.core.shared.app.data.note.entity.Note
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    @get:Rule
    val app = AppRule()

    /** Room refuses the main thread, which is the test's. */
    private fun <T> db(block: AppDatabase.() -> T): T {
        // The worker writes result and join() waits for it to end, so the write is visible here
        // once join returns. The cast is unchecked because T may itself be a nullable type.
        var result: T? = null
        val worker = Thread { result = AppDatabase.getInstance().block() }
        worker.start()
        worker.join()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Pinned notes are read before unpinned ones. The tests that use this only look for single
     * notes or titles, not their order.
     */
    private fun allNotes() = db { noteDao().queryByTop(true) + noteDao().queryByTop(false) }

    private fun note(title: String, time: String, top: Boolean = false) = db {
        // insert returns the new row id as a Long. It is turned into an Int to match the "note_id"
        // extra the list sends.
        noteDao().insert(Note().apply { this.title = title; content = "内容$title"; createTime = time; isTop = top }).toInt()
    }

    @After
    fun clearNotes() {
        db { clearAllTables() }
    }

    private fun notesTab(): RecyclerView {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main.findViewById(R.id.recycler_note_list)
    }

    private fun titles(list: RecyclerView) = list.rows().map { it.findViewById<TextView>(R.id.tv_title).text.toString() }

    private fun row(list: RecyclerView, title: String) =
        list.rows().first { it.findViewById<TextView>(R.id.tv_title).text.toString() == title }

    @Test
    fun addSavesTheNoteWithTheClockTime() {
        val add = Robolectric.buildActivity(ZSBNoteListAddActivity::class.java).setup().get()
        add.showWindow()
        assertEquals("添加便签", add.findViewById<TextView>(R.id.tv_title).text.toString())
        add.findViewById<EditText>(R.id.et_title).setText("买菜")
        add.findViewById<EditText>(R.id.et_content).setText("鸡蛋 西红柿")
        // The clock text is read before add is pressed. The saved createTime must equal it, so the
        // note takes its time from the TextClock text, for example "2026-01-01 08:00:00".
        val clock = add.findViewById<TextClock>(R.id.tc_create_time).text.toString()
        add.findViewById<TextView>(R.id.tv_add).performClick()
        waitUntil { add.isFinishing }

        val saved = allNotes().single()
        assertEquals("买菜", saved.title)
        assertEquals("鸡蛋 西红柿", saved.content)
        assertTrue(clock, clock.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
        assertEquals(clock, saved.createTime)
    }

    @Test
    fun emptyTitleOrContentIsRefused() {
        val add = Robolectric.buildActivity(ZSBNoteListAddActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.et_content).setText("内容")
        add.findViewById<TextView>(R.id.tv_add).performClick()
        // The title is checked first: an empty title with content gives the title message. Only
        // once a title is set does empty content give the content message.
        assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.et_title).setText("标题")
        add.findViewById<EditText>(R.id.et_content).setText("")
        add.findViewById<TextView>(R.id.tv_add).performClick()
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast())
        // Neither refused attempt closes the screen or writes a row.
        assertTrue(!add.isFinishing && allNotes().isEmpty())
    }

    @Test
    fun listShowsPinnedFirstThenNewestFirst() {
        note("旧", "2026-01-01 08:00:00")
        note("新", "2026-03-01 08:00:00")
        // The pinned notes are dated 2025-12 and 2026-02 and the unpinned ones 2026-01 and
        // 2026-03. Even the oldest pinned note must come above the newest unpinned one, giving
        // 置顶新, 置顶旧, 新, 旧.
        note("置顶旧", "2025-12-01 08:00:00", top = true)
        note("置顶新", "2026-02-01 08:00:00", top = true)
        val list = notesTab()
        // The tab loads the notes off the click, so the check waits until the adapter holds all
        // four.
        waitUntil { list.adapter!!.itemCount == 4 }
        assertEquals(listOf("置顶新", "置顶旧", "新", "旧"), titles(list))
    }

    @Test
    fun editChangesThatNote() {
        val id = note("原标题", "2026-01-01 08:00:00")
        note("另一条", "2026-01-02 08:00:00")
        val list = notesTab()
        waitUntil { list.adapter!!.itemCount == 2 }
        row(list, "原标题").findViewById<TextView>(R.id.tv_edit).performClick()
        val intent: Intent = shadowOf(list.context as MainActivity).nextStartedActivity
        // The edit button starts the add screen with "note_id" set to the row id that insert
        // returned.
        assertEquals(id, intent.getIntExtra("note_id", -1))

        val edit = Robolectric.buildActivity(ZSBNoteListAddActivity::class.java, intent).setup().get()
        assertEquals("编辑便签", edit.findViewById<TextView>(R.id.tv_title).text.toString())
        // The edit screen fills its fields after it is shown, so the check waits for the title
        // before reading the content.
        waitUntil { edit.findViewById<EditText>(R.id.et_title).text.toString() == "原标题" }
        assertEquals("内容原标题", edit.findViewById<EditText>(R.id.et_content).text.toString())
        edit.findViewById<EditText>(R.id.et_title).setText("新标题")
        edit.findViewById<TextView>(R.id.tv_add).performClick()
        waitUntil { edit.isFinishing }

        val notes = allNotes()
        // There are still two notes, so editing updates the row in place and does not insert a new
        // one.
        assertEquals(2, notes.size)
        assertEquals("新标题", notes.first { it.id == id }.title)
    }

    @Test
    fun deleteRemovesTheNote() {
        note("留下", "2026-01-01 08:00:00")
        note("删掉", "2026-01-02 08:00:00")
        val list = notesTab()
        waitUntil { list.adapter!!.itemCount == 2 }
        row(list, "删掉").findViewById<TextView>(R.id.tv_del).performClick()
        // Deleting updates the list without reopening the tab. The database check afterwards shows
        // the row itself is gone.
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("留下"), titles(list))
        assertEquals(listOf("留下"), allNotes().map { it.title })
    }

    @Test
    fun pinMovesTheNoteToTheTopAndUnpinPutsItBack() {
        note("新", "2026-02-01 08:00:00")
        note("旧", "2026-01-01 08:00:00")
        val list = notesTab()
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("新", "旧"), titles(list))
        assertEquals("置顶", row(list, "旧").findViewById<TextView>(R.id.tv_top).text.toString())

        // Pinning the older note moves it above the newer one and changes its button to 取消置顶.
        // Unpinning puts the two back in time order with the 置顶 label.
        row(list, "旧").findViewById<TextView>(R.id.tv_top).performClick()
        waitUntil { titles(list) == listOf("旧", "新") }
        assertEquals("取消置顶", row(list, "旧").findViewById<TextView>(R.id.tv_top).text.toString())

        row(list, "旧").findViewById<TextView>(R.id.tv_top).performClick()
        waitUntil { titles(list) == listOf("新", "旧") }
        assertEquals("置顶", row(list, "旧").findViewById<TextView>(R.id.tv_top).text.toString())
    }
}
