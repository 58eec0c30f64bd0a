/*
 * Binds each PictureBean's image and marks the rows whose position is in the selected set.
 */
package com.gm.memo.hearthappy.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.bean.PictureBean

/** The pictures of NotebookPictureDialog; the chosen ones show as selected. */
class NotebookPictureAdapter : BaseQuickAdapter<PictureBean, BaseViewHolder>(R.layout.item_notebook_picture) {
    private val selected = mutableSetOf<Int>()

    fun clearSelected() {
        selected.clear()
    }

    fun setSelected(position: Int, isSelected: Boolean) {
        // Only the set changes; a row shows its new state when it is next bound.
        if (isSelected) selected.add(position) else selected.remove(position)
    }

    override fun convert(holder: BaseViewHolder, item: PictureBean) {
        holder.getView<ImageView>(R.id.iv_notebook_picture).apply {
            setImageResource(item.iconId)
            // Positions are kept, not pictures, so a row keeps its mark if the list changes under
            // it.
            this.isSelected = holder.layoutPosition in selected
        }
    }
}
