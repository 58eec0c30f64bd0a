/*
 * Shows chosen picture paths or URIs through Glide and reports taps on each row's delete view to
 * one listener.
 */
package com.gm.memo.hearthappy.ui.wardrobe

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.memo.hearthappy.R

/** The strip of chosen pictures; each one's × asks to take it out. */
class QTCheckedPicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_checked_picture) {
    interface OnDeleteListener {
        fun delete(position: Int)
    }

    private var onDeleteListener: OnDeleteListener? = null

    init {
        // Unless this id is registered, the child click listener below is never called for that
        // view.
        addChildClickViewIds(R.id.tv_checked_delete)
        // The adapter removes nothing itself; the listener gets the position and must change the
        // list.
        setOnItemChildClickListener { _, _, position -> onDeleteListener?.delete(position) }
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(holder.itemView).load(item).into(holder.getView<ImageView>(R.id.iv_checked_picture))
    }
}
