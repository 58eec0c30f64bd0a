/*
 * Binds each Note to a swipeable list row showing its title, content and creation time. Taps on
 * the row's pin, edit and delete buttons go to whatever child-click listener the owner sets on
 * this adapter.
 */
package com.gm.memo.hearthappy.ui.note.note

import android.app.Activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout

import com.gm.memo.hearthappy.R

import memo.core.shared.app.data.note.entity.Note

class ZSBNoteListAdapter(activity: Activity) :
    BaseQuickAdapter<Note, BaseViewHolder>(R.layout.adapter_zsb_note_list_item) {
    init {
        //监听右边菜单按钮点击
        addChildClickViewIds(
            R.id.tv_del, R.id.tv_edit,
            R.id.tv_top
        )
    }

    override fun convert(holder: BaseViewHolder, item: Note) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_content, item.content)
        holder.setText(R.id.tv_create_time, item.createTime)
        // The pin button's label follows isTop: a pinned note offers "取消置顶" (unpin), any other
        // note offers "置顶" (pin).
        if (item.isTop){
            holder.setText(R.id.tv_top,"取消置顶")
        }else{
            holder.setText(R.id.tv_top,"置顶")
        }
        val swipeRevealLayout: SwipeRevealLayout = holder.getView(R.id.swipe_layout)
        // Rows are recycled, so each bind closes the swipe menu; otherwise a reused row could
        // appear with its menu still open.
        swipeRevealLayout.close(true)
    }

}
