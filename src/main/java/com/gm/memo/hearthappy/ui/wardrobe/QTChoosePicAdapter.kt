/*
 * Binds picture rows (type 1) and a camera tile (type 4); the library picks each row's layout from
 * the item's itemType.
 */
package com.gm.memo.hearthappy.ui.wardrobe

import android.app.Activity
import android.widget.ImageView
import app.sdk.base.common.wardrobe.bean.ChoosePicBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.memo.hearthappy.R

/** The device's pictures, ticked or not, after the camera tile. */
class QTChoosePicAdapter(private val activity: Activity, list: MutableList<ChoosePicBean>) :
    BaseMultiItemQuickAdapter<ChoosePicBean, BaseViewHolder>(list) {
    init {
        addItemType(1, R.layout.item_choose_picture)
        addItemType(4, R.layout.item_choose_camera)
    }

    override fun convert(holder: BaseViewHolder, item: ChoosePicBean) {
        // The camera tile has nothing to bind, so only picture rows go on.
        if (item.itemType != 1) return
        Glide.with(activity).load(item.path).into(holder.getView<ImageView>(R.id.iv_choose_picture))
        // The check view's selected state follows item.checked, so flipping the flag and notifying
        // the row updates the tick.
        holder.getView<ImageView>(R.id.iv_choose_check).isSelected = item.checked
    }
}
