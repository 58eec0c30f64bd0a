/*
 * A chooser tile with a path, a type and a checked flag; the camera tile gets an empty path.
 */
package app.sdk.base.common.wardrobe.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A tile of the picture chooser: itemType 1 is a picture (path), 4 the camera tile. */
class ChoosePicBean(var path: String, override val itemType: Int) : MultiItemEntity {
    constructor(itemType: Int) : this("", itemType)

    var checked = false
}
