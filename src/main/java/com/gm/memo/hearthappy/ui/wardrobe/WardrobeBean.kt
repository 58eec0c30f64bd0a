/*
 * One mutable class serves as table entry, group and item; items is only filled on groups, and
 * parentCategory is only set on items.
 */
package com.gm.memo.hearthappy.ui.wardrobe

/**
 * A sub-category (id within its top category, name) in the wardrobe table, a group of items kept
 * under one (items), or an item: its picture's path, under its top category (parentCategory).
 */
class WardrobeBean(var id: Int = 0, var name: String = "", var path: String = "", var category: Int = 0) {
    var items: ArrayList<WardrobeBean> = ArrayList()
    var parentCategory = 0
}
