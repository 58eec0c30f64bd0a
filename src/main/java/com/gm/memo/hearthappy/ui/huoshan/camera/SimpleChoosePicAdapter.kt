/*
 * Binds device pictures with Glide and ticks the rows whose position is in the checked set. The
 * host changes the set and receives tick taps through the child click listener.
 */
package com.gm.memo.hearthappy.ui.huoshan.camera

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.memo.hearthappy.R

/**
 * The device's pictures for one choice; its tick (iv_check) is the child click. pickType 7 picks
 * in two steps, the first one marked by [setFirstStepChecked].
 */
class SimpleChoosePicAdapter(private val activity: Activity, list: MutableList<SimpleChoosePicBean>, pickType: Int) :
    BaseQuickAdapter<SimpleChoosePicBean, BaseViewHolder>(R.layout.item_simple_choose_picture, list) {
    private val checked = mutableSetOf<Int>()

    init {
        // Registers iv_check so that taps on it reach the host's child click listener.
        addChildClickViewIds(R.id.iv_check)
    }

    fun clearChecked() {
        checked.clear()
    }

    fun setChecked(position: Int, isChecked: Boolean) {
        if (isChecked) checked.add(position) else checked.remove(position)
    }

    /**
     * Marks the same set as setChecked, so first-step and later picks share one set of ticks.
     */
    fun setFirstStepChecked(position: Int, isChecked: Boolean) = setChecked(position, isChecked)

    override fun convert(holder: BaseViewHolder, item: SimpleChoosePicBean) {
        // Tying Glide to the activity stops the load when the activity is destroyed.
        Glide.with(activity).load(item.path).into(holder.getView<ImageView>(R.id.iv_simple_picture))
        holder.getView<ImageView>(R.id.iv_check).isSelected = holder.layoutPosition in checked
    }
}
