/*
 * Keeps one selected position and draws it by comparing each row's layout position. It tells the
 * listener when the selection changes through setSelectedPosition.
 */
package com.gm.memo.hearthappy.ui.wardrobe

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.memo.hearthappy.R

/** The sub-categories of the chosen top category; one of them is selected. */
class WardrobeLeftAdapter : BaseQuickAdapter<WardrobeBean, BaseViewHolder>(R.layout.item_wardrobe_left) {
    private var selectedPosition = 0
    private var onItemSelected: ((Int, WardrobeBean) -> Unit)? = null

    fun setOnItemSelectedListener(listener: (Int, WardrobeBean) -> Unit) {
        onItemSelected = listener
    }

    /** A new list starts on its first entry, "全部". */
    override fun setList(list: Collection<WardrobeBean>?) {
        // Resets without calling the listener; only setSelectedPosition calls it.
        selectedPosition = 0
        super.setList(list)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Rebinds every row so that the old and the new selection both redraw; the position must
        // lie inside data, or data[position] throws.
        notifyDataSetChanged()
        onItemSelected?.invoke(position, data[position])
    }

    override fun convert(holder: BaseViewHolder, item: WardrobeBean) {
        holder.getView<TextView>(R.id.tv_wardrobe_left_name).apply {
            text = item.name
            isSelected = holder.layoutPosition == selectedPosition
        }
    }
}
