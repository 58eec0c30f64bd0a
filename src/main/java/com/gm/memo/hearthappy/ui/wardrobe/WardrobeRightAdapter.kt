/*
 * Loads each item's picture path with Glide and passes a tapped row's position and item to one
 * optional listener.
 */
package com.gm.memo.hearthappy.ui.wardrobe

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.memo.hearthappy.R

/** The items of the chosen group, by their pictures; tapping one reports it. */
class WardrobeRightAdapter : BaseQuickAdapter<WardrobeBean, BaseViewHolder>(R.layout.item_wardrobe_right) {
    private var onItemSelected: ((Int, WardrobeBean) -> Unit)? = null

    init {
        // With no listener set, taps do nothing.
        setOnItemClickListener { _, _, position -> onItemSelected?.invoke(position, data[position]) }
    }

    fun setOnItemSelectedListener(listener: (Int, WardrobeBean) -> Unit) {
        onItemSelected = listener
    }

    override fun convert(holder: BaseViewHolder, item: WardrobeBean) {
        // Loading into the row's view replaces any earlier load into it, so a recycled row doesn't
        // show the old picture.
        Glide.with(holder.itemView).load(item.path).into(holder.getView<ImageView>(R.id.iv_wardrobe_right_picture))
    }
}
