/*
 * Lists notes from ZSBNoteUtils and reloads them whenever the fragment resumes or is shown again.
 * The row buttons open the edit screen with the note id, delete the note or flip its pinned flag.
 * Every change reloads the list.
 */
package com.gm.memo.hearthappy.ui.note.note

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyFragment
import device.id.ViewClickHelper
import memo.core.shared.app.data.note.entity.Note

/** Tab 1: the notes, pinned ones first; each row edits, deletes or pins its note. */
class ZSBNoteListFragment : BaseSkyFragment() {
    private var adapter: ZSBNoteListAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_zsb_note_list

    override fun initView() {
        adapter = ZSBNoteListAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recycler_note_list).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            // Qualified, because inside apply the bare name refers to the RecyclerView's own
            // adapter.
            adapter = this@ZSBNoteListFragment.adapter
        }
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val note = adapter.data[position] as Note
            when (view.id) {
                R.id.tv_edit -> startActivity(
                    Intent(requireActivity(), ZSBNoteListAddActivity::class.java).putExtra("note_id", note.id)
                )
                // The list reloads only in the callback, after the delete has finished.
                R.id.tv_del -> ZSBNoteUtils.get().deleteNote(note) { loadNotes() }
                R.id.tv_top -> {
                    // Flipped in place and then saved; the reload brings the new order.
                    note.isTop = !note.isTop
                    ZSBNoteUtils.get().updateNote(note) { loadNotes() }
                }
            }
        }
        ViewClickHelper.bindClick(requireView().findViewById(R.id.tv_note_add), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                startActivity(Intent(requireActivity(), ZSBNoteListAddActivity::class.java))
            }
        })
    }

    override fun initData() {
    }

    /** Back from the add or edit screen. */
    override fun onResume() {
        super.onResume()
        // This also runs on first display, which loads the first list.
        loadNotes()
    }

    /** Back from another tab. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) loadNotes()
    }

    private fun loadNotes() {
        // The list is set through runOnUiThread and skipped when the fragment has no activity;
        // null entries are dropped.
        ZSBNoteUtils.get().getTopList { notes ->
            activity?.runOnUiThread { adapter?.setList(notes?.filterNotNull()) }
        }
    }
}
