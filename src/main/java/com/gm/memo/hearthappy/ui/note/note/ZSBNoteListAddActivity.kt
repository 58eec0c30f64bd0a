/*
 * Lets the user create a new note or edit an existing one, chosen by the note_id intent extra,
 * where -1 means new. In edit mode, initViews starts an asynchronous lookup through ZSBNoteUtils
 * that fills note and sets loaded, and save() checks both before updating. In add mode, save()
 * builds a fresh Note and inserts it. Both paths take the creation time from the on-screen
 * TextClock and close the screen in the store call's callback.
 */
package com.gm.memo.hearthappy.ui.note.note

import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView

import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyActivity

import device.id.NativeAdLoader
import device.id.ToastUtils
import device.id.ViewClickHelper

import memo.core.shared.app.data.note.entity.Note

class ZSBNoteListAddActivity : BaseSkyActivity() {
    private var note: Note? = null
    /**
     * Set once the edit-mode lookup has answered, even when it found nothing, so save() can tell
     * "still loading" apart from "not found".
     */
    private var loaded = false
    /**
     * Stays -1 in add mode, because getIntExtra returns the -1 default when the intent carries no
     * note_id.
     */
    private var noteId: Int? = -1
    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_zsb_note_list_add
    }

    override fun initViews(savedInstanceState: Bundle?) {
        NativeAdLoader.bind(this, findViewById<RelativeLayout>(R.id.rl_top))
        NativeAdLoader.start(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        //判断当前是编辑 还是新增
        noteId = getIntent()?.getIntExtra("note_id", -1)
        if (noteId == -1) {
            findViewById<TextView>(R.id.tv_title).text = "添加便签"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "编辑便签"
            ZSBNoteUtils.get().queryNote(noteId!!) {
                // loaded is set before the null check, so a missing note ends in the "unknown
                // error" toast in save() rather than endless "try later".
                loaded = true
                note = it
                // the lookup answers on an IO thread; the fields are filled on the main thread
                if (note != null) runOnUiThread {
                    findViewById<EditText>(R.id.et_title).setText(Editable.Factory.getInstance().newEditable(note!!.title))
                    findViewById<EditText>(R.id.et_content).setText(
                        Editable.Factory.getInstance()
                            .newEditable(note!!.content)
                    )
                }
            }
        }

        val tvAdd = findViewById<TextView>(R.id.tv_add)
        ViewClickHelper.bindClick(tvAdd, object : ViewClickHelper.ClickListener {
            override fun onClick() {
                save()
            }
        })
    }

    /**
     * Checks title and then content, showing a toast and stopping at the first empty field; text
     * made only of spaces counts as filled.
     */
    fun save() {
        val title = findViewById<EditText>(R.id.et_title).text.toString()
        if (title.isEmpty()) {
            ToastUtils.show("请输入标题！")
            return
        }
        val content = findViewById<EditText>(R.id.et_content).text.toString()
        if (content.isEmpty()) {
            ToastUtils.show("请输入内容！")
            return
        }
        if (noteId == -1) {
            val note = Note()
            note.title = findViewById<EditText>(R.id.et_title).text.toString()
            note.content = findViewById<EditText>(R.id.et_content).text.toString()
            note.createTime = findViewById<TextClock>(R.id.tc_create_time).text.toString()
            ZSBNoteUtils.get().insertNote(note) {
                finish()
            }
        } else {
            // An edit save made before the lookup answers is refused with a try-later toast,
            // instead of updating a note that has not been read yet.
            if (!loaded) {
                ToastUtils.show("请稍后再试")
                return
            }
            if (this.note == null) {
                ToastUtils.show("未知异常，请退出重试")
                return
            }
            note!!.title = findViewById<EditText>(R.id.et_title).text.toString()
            note!!.content = findViewById<EditText>(R.id.et_content).text.toString()
            // Editing overwrites createTime with the current clock text, so an edited note shows
            // the time of its last save.
            note!!.createTime = findViewById<TextClock>(R.id.tc_create_time).text.toString()
            ZSBNoteUtils.get().updateNote(note!!) {
                finish()
            }
        }
    }
}
