/*
 * Lets the user pick a top category and one of its sub-categories, then adds one wardrobe item per
 * passed picture path to that group and saves it. The sub-category spinner is rebuilt whenever the
 * category changes, from the same table WardrobeFragment uses, minus its first entry. Save looks
 * up an existing group with that id and category, or starts a new one, before assigning item ids.
 */
package com.gm.memo.hearthappy.ui.wardrobe

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import app.main.core.common.ui.wardrobe.WardrobeStore
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyActivity
import device.id.ViewClickHelper

/**
 * Files the pictures of "imageUriList" as items of the group the user picks: a top category and
 * one of its sub-categories, from WardrobeFragment's table.
 */
class AddWardrobeActivity : BaseSkyActivity() {
    private val subCategories = mutableListOf<WardrobeBean>()
    private var imageUris: List<String> = emptyList()

    override fun getLayoutId(): Int = R.layout.activity_add_wardrobe

    override fun initViews(savedInstanceState: Bundle?) {
        // A missing extra gives an empty list, so the count reads 0 and save adds no items.
        imageUris = intent.getStringArrayListExtra("imageUriList").orEmpty()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_add_wardrobe_count).text = "已选择${imageUris.size}张图片"
        findViewById<Spinner>(R.id.sp_add_wardrobe_category).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    showSubCategories(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        // Fills the sub spinner before any selection event arrives, matching the category
        // spinner's first position.
        showSubCategories(0)
        ViewClickHelper.bindClick(findViewById(R.id.tv_add_wardrobe_save), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                save()
            }
        })
    }

    override fun initData() {
    }

    private fun showSubCategories(category: Int) {
        subCategories.clear()
        WardrobeFragment.addCategoryItems(category, subCategories)
        // "全部" shows every group of the category; it isn't one to file under
        subCategories.removeAt(0)
        findViewById<Spinner>(R.id.sp_add_wardrobe_sub).adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, subCategories.map { it.name })
    }

    private fun save() {
        val category = findViewById<Spinner>(R.id.sp_add_wardrobe_category).selectedItemPosition
        val sub = subCategories[findViewById<Spinner>(R.id.sp_add_wardrobe_sub).selectedItemPosition]
        val all = WardrobeStore.loadWardrobe()
        // A group is matched on both id and category because sub ids are only unique within their
        // top category.
        val group = all.find { it.id == sub.id && it.category == category } ?: WardrobeBean(sub.id, sub.name, "", category)
        // item ids are unique over the whole wardrobe: deleting finds an item by its id
        var nextId = (all.flatMap { it.items }.maxOfOrNull { it.id } ?: 0) + 1
        // For example, existing items with ids 3 and 7 plus two pictures give the new items ids 8
        // and 9; an empty wardrobe starts at 1.
        for (path in imageUris) {
            group.items.add(WardrobeBean(nextId++, sub.name, path, category).apply { parentCategory = category })
        }
        WardrobeStore.saveItem(group)
        finish()
    }
}
