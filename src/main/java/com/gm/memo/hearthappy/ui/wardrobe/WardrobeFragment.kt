/*
 * Shows a wardrobe screen where six buttons pick a top category, a left list shows that category's
 * sub-categories, and a two-column grid on the right shows the stored items that match. Three
 * fields hold the state: leftCategory (0..5), selectedSubCategory (-1 for 全部) and allWardrobe, the
 * groups read from WardrobeStore. loadCategory sets the first two and fills the left list, and a
 * left item click changes the sub-category. refreshWardrobeGroup then rebuilds the grid from
 * allWardrobe using both filters. allWardrobe is reloaded in onResume and after a delete, which
 * removes the chosen grid item from its group and saves that group. An add button opens a dialog
 * that, after a permission check, starts either a camera screen or a picture chooser.
 */
package com.gm.memo.hearthappy.ui.wardrobe

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyFragment
import app.di.modules.AdUtil
import app.di.modules.checkPermission
import app.main.core.common.ui.wardrobe.WardrobeDeleteDialog
import app.main.core.common.ui.wardrobe.WardrobeEnterDialog
import app.main.core.common.ui.wardrobe.WardrobeStore
import device.id.NativeAdLoader
import device.id.SpUtils
import device.id.ViewClickHelper

class WardrobeFragment : BaseSkyFragment() {
    /**
     * Index of the current top category, 0..5 in normal use, set only by loadCategory;
     * refreshWardrobeGroup keeps only groups whose category equals it.
     */
    private var leftCategory = 0
    /**
     * Created on the first add tap in showAddDialog and reused for every later tap.
     */
    private var photoPickerDialog: WardrobeEnterDialog? = null
    /**
     * Created on the first grid item selection and reused; its delete listener is replaced on each
     * selection so it acts on the latest item.
     */
    private var deleteDialog: WardrobeDeleteDialog? = null
    private var leftAdapter: WardrobeLeftAdapter? = null
    /**
     * One adapter shared by every grid that refreshWardrobeGroup builds, so the selection listener
     * set in initView carries over to each new grid.
     */
    private var rightAdapter: WardrobeRightAdapter? = null
    /**
     * Backing list of the left adapter; loadCategory clears and refills it in place, and the left
     * click handler reads it by adapter position.
     */
    private val categoryItems = mutableListOf<WardrobeBean>()
    /**
     * Sub-category id chosen in the left list, or -1 for 全部; loadCategory resets it to -1.
     */
    private var selectedSubCategory = -1
    /**
     * A copy of WardrobeStore.loadWardrobe(), reloaded in onResume and after each delete.
     */
    private var allWardrobe: ArrayList<WardrobeBean> = ArrayList()
    
    override fun getLayoutId(): Int = R.layout.fragment_wardrobe
    
    /**
     * Wires the views once: ads, the left list, six top-category buttons, the add button and both
     * adapter listeners; the grid itself is built later by refreshWardrobeGroup.
     */
    override fun initView() {
        // 下次 onResume 时显示广告
        SpUtils.put("isFirst3", true)
        //加载原生广告
        NativeAdLoader.loadInto(requireActivity(), requireView().findViewById(R.id.rl_wardrobe_top))
        NativeAdLoader.preload(requireActivity())
        // 设置衣柜左边列表
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).layoutManager = layoutManager
        // With a null item animator, no change animations play when the selection or the list
        // contents change.
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).itemAnimator = null
        leftAdapter = WardrobeLeftAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).adapter = leftAdapter

        // Not attached to any view here; each refreshWardrobeGroup call attaches it to a newly
        // created grid.
        rightAdapter = WardrobeRightAdapter()

        // 设置 菜单按钮
        ViewClickHelper.bindClick(requireView().findViewById(R.id.fl_wardrobe_shangyi), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.withAd(requireActivity()) {
                    // Each button loads its own category and shows only its own indicator image.
                    // loadCategory sets selectedSubCategory back to "全部".
                    leftAdapter?.setList(loadCategory(0))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                    // Runs after loadCategory, so the grid filters by the new leftCategory with
                    // selectedSubCategory at -1, which means every group of that category.
                    refreshWardrobeGroup()
                }
            }
        })
        // Index 1; same steps as the first button, with its own indicator image made visible.
        ViewClickHelper.bindClick(requireView().findViewById(R.id.fl_wardrobe_xiazhuang), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.withAd(requireActivity()) {
                    leftAdapter?.setList(loadCategory(1))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                    refreshWardrobeGroup()
                }
            }
        })
        // Index 2; same steps, with its own indicator image made visible.
        ViewClickHelper.bindClick(requireView().findViewById(R.id.fl_wardrobe_taozhuang), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.withAd(requireActivity()) {
                    leftAdapter?.setList(loadCategory(2))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                    refreshWardrobeGroup()
                }
            }
        })
        // Index 3; same steps, with its own indicator image made visible.
        ViewClickHelper.bindClick(requireView().findViewById(R.id.fl_wardrobe_waitao), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.withAd(requireActivity()) {
                    leftAdapter?.setList(loadCategory(3))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                    refreshWardrobeGroup()
                }
            }
        })
        // Index 4; same steps, with its own indicator image made visible.
        ViewClickHelper.bindClick(requireView().findViewById(R.id.fl_wardrobe_peishi), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.withAd(requireActivity()) {
                    leftAdapter?.setList(loadCategory(4))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                    refreshWardrobeGroup()
                }
            }
        })
        // Index 5; same steps, with its own indicator image made visible.
        ViewClickHelper.bindClick(requireView().findViewById(R.id.fl_wardrobe_xiezi), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.withAd(requireActivity()) {
                    leftAdapter?.setList(loadCategory(5))
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.VISIBLE
                    refreshWardrobeGroup()
                }
            }
        })

        // 添加按钮
        ViewClickHelper.bindClick(requireView().findViewById<ImageView>(R.id.tv_wardrobe_right_add), object : ViewClickHelper.ClickListener {
            // The add dialog is opened from inside the AdUtil.withAd block, like every other user
            // action on this screen.
            override fun onClick() {
                AdUtil.withAd(requireActivity()) {
                    showAddDialog()
                }
            }
        })

        // 左边item点击
        leftAdapter?.setOnItemClickListener { _, _, position ->
            AdUtil.withAd(requireActivity()) {
                // The entry's id is the sub-category id, and -1 for 全部, so choosing 全部 widens the
                // grid back to the whole top category. Example: in category 1, position 3 holds id
                // 2, so only groups with category 1 and id 2 are shown.
                selectedSubCategory = categoryItems[position].id
                // selectedSubCategory is set first, so a refresh that the adapter's selection
                // callback triggers already sees the new id.
                leftAdapter?.setSelectedPosition(position)
            }
        }

        // Rebuilds the grid whenever the left adapter reports a selection; the bean it passes is
        // not used, because the filter comes from leftCategory and selectedSubCategory.
        leftAdapter?.setOnItemSelectedListener { _, wardrobeBean ->
            refreshWardrobeGroup()
        }
        // Selecting a grid item opens the delete dialog for that item; the listener is rebound on
        // each selection so delete acts on the bean from this call.
        rightAdapter?.setOnItemSelectedListener { _, wardrobeBean ->
            AdUtil.withAd(requireActivity()) {
                if (deleteDialog == null) {
                    deleteDialog = WardrobeDeleteDialog(requireActivity())
                }
                deleteDialog!!.setOnDeleteClickListener(object : WardrobeDeleteDialog.OnDeleteClickListener {
                    override fun delete() {
                        // Activity.runOnUiThread runs the block at once when delete is already
                        // called on the UI thread, so the store write and grid rebuild finish
                        // before the dialog is dismissed in that case.
                        requireActivity().runOnUiThread {
                            if (allWardrobe.isNotEmpty()) {
                                var categoryPosition: Int = -1
                                var itemPosition: Int = -1
                                // Finds the item by matching a group's category to the bean's
                                // parentCategory and then the item id. The scan does not stop
                                // early, so when more than one match exists the last one in scan
                                // order is removed. Example: parentCategory 4 and item id 7 remove
                                // id 7 from the last category-4 group that holds it.
                                for (categoryNum in allWardrobe.indices) {
                                    if (allWardrobe[categoryNum].category == wardrobeBean.parentCategory) {
                                        for (i in allWardrobe[categoryNum].items.indices) {
                                            if (allWardrobe[categoryNum].items[i].id == wardrobeBean.id) {
                                                itemPosition = i
                                                categoryPosition = categoryNum
                                            }
                                        }
                                    }
                                }
                                // Only the changed group is saved; if no item matched, nothing is
                                // written, but the reload and refresh below still run.
                                if (categoryPosition != -1 && itemPosition != -1) {
                                    allWardrobe[categoryPosition].items.removeAt(itemPosition)
                                    WardrobeStore.saveItem(allWardrobe[categoryPosition])
                                }
                            }
                            // Reloading from the store replaces the in-memory edit with what was
                            // saved, so the grid always reflects stored data.
                            allWardrobe = WardrobeStore.loadWardrobe()
                            refreshWardrobeGroup()
                        }
                        deleteDialog?.dismiss()
                    }
                })
                // Shown after the listener is set, so a tap on delete acts on this bean.
                deleteDialog!!.show()
            }
        }
    }

    /**
     * Reached from the import choice once checkPermission grants access, and from onActivityResult
     * once all-files access is granted.
     */
    private fun openPicturePicker() {
        AdUtil.withAd(requireActivity()) {
            startActivity(Intent(requireActivity(), ChoosePictureQTBaseActivity::class.java))
        }
    }

    /**
     * Fills the left list with category 0's entries; the indicator images are left as they are,
     * and the grid is filled by a later refresh.
     */
    override fun initData() {
        leftAdapter?.setList(loadCategory(0))
    }

    /**
     * Filters allWardrobe by leftCategory and, unless it is -1, by selectedSubCategory; an empty
     * allWardrobe gives the grid an empty list.
     */
    private fun refreshWardrobeGroup() {
        // Each refresh drops the old list and adds a new two-column RecyclerView that shares the
        // same rightAdapter, so only one grid is ever in the group. The old grid lets go of the
        // adapter first, which would otherwise keep it as an observer.
        (requireView().findViewById<LinearLayout>(R.id.ll_wardrobe_group).getChildAt(0) as? RecyclerView)?.adapter = null
        requireView().findViewById<LinearLayout>(R.id.ll_wardrobe_group).removeAllViews()
        val recyclerView = RecyclerView(requireActivity())
        // Two columns, built from the fragment's context; the grid's height wraps its content
        // inside the group layout.
        val layoutManager = GridLayoutManager(context, 2)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = rightAdapter

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        requireView().findViewById<LinearLayout>(R.id.ll_wardrobe_group).addView(recyclerView, layoutParams)

        // Example: leftCategory 0 and selectedSubCategory -1 put the items of every group with
        // category 0 into one list, in allWardrobe order.
        if (selectedSubCategory == -1) {
            // 全部项目 - 只显示当前大类别下的所有项目
            val allItems = ArrayList<WardrobeBean>()
            if (allWardrobe.isNotEmpty()) {
                for (categoryNum in allWardrobe.indices) {
                    if (allWardrobe[categoryNum].category == leftCategory) {  // 只加载当前大类别
                        allItems.addAll(allWardrobe[categoryNum].items)
                    }
                }
            }
            rightAdapter?.setList(allItems)
        } else {
            // 具体大类下的小项目
            val items = ArrayList<WardrobeBean>()
            if (allWardrobe.isNotEmpty()) {
                for (categoryNum in allWardrobe.indices) {
                    // Both the top category and the sub-category id must match, because
                    // sub-category ids restart at 0 in every top category's table.
                    if (allWardrobe[categoryNum].category == leftCategory && 
                        allWardrobe[categoryNum].id == selectedSubCategory) {
                        items.addAll(allWardrobe[categoryNum].items)
                    }
                }
            }
            rightAdapter?.setList(items)
        }
    }

    @SuppressLint("CheckResult")
    private fun showAddDialog() {
        if (photoPickerDialog == null) {
            photoPickerDialog = WardrobeEnterDialog(requireActivity())
        }
        // The listener is reset on each show. Each choice goes through checkPermission, and the
        // next screen is opened once it is granted.
        photoPickerDialog!!.setOnEnterClickListener(object: WardrobeEnterDialog.OnEnterClickListener {
            override fun onCapture() {
                // The camera screen starts only from the block passed to checkPermission.
                requireActivity().checkPermission("wardrobe_camera_2", false, 1) { startCameraActivity() }
            }

            override fun onImport() {
                // The picture picker starts only from the block passed to checkPermission, with
                // arguments that differ from the capture path.
                requireActivity().checkPermission("wardrobe_pic_2", true, 0) { openPicturePicker() }
            }
        })
        photoPickerDialog!!.show()
    }

    /**
     * Opens the camera screen with the isTake extra set to true, inside AdUtil.withAd.
     */
    private fun startCameraActivity() {
        AdUtil.withAd(requireActivity()) {
            val intent = Intent(requireActivity(), TakeCamWMActivity::class.java)
            intent.putExtra("isTake", true)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag set in initView is cleared before the banner call, so the banner is requested
        // on the first resume that finds it true and not on later ones.
        if (SpUtils.getBoolean("isFirst3")) {
            SpUtils.put("isFirst3", false)
            AdUtil.showBanner(requireActivity(), requireView().findViewById(R.id.fl_a_container))
        }

        // onResume runs on the UI thread, so runOnUiThread runs this block at once and allWardrobe
        // is reloaded before the refresh below reads it.
        requireActivity().runOnUiThread {
            allWardrobe = WardrobeStore.loadWardrobe()
        }

        // Refreshing on each resume picks up store changes made while the fragment was not in
        // front.
        refreshWardrobeGroup()
    }

    /**
     * This sets leftCategory as a side effect and returns categoryItems itself, not a copy, so the
     * next call clears the list the adapter was given. A position outside 0..5 leaves the list
     * empty while leftCategory still changes.
     * Every category starts on its "全部" entry (-1).
     */
    private fun loadCategory(position: Int): List<WardrobeBean> {
        leftCategory = position
        selectedSubCategory = -1
        categoryItems.clear()
        addCategoryItems(position, categoryItems)
        return categoryItems
    }

    /**
     * Kept in the companion object so code outside the fragment can build the same sub-category
     * list without an instance.
     */
    companion object {
        /**
         * The sub-categories of a top category, "全部" first: the one table of the wardrobe, which
         * AddWardrobeActivity files pictures by too.
         */
        fun addCategoryItems(position: Int, categoryItems: MutableList<WardrobeBean>) {
            // Each entry is built with an id, a label, an empty string and the top category index.
            // Ids run from 0 in table order after the -1 entry, and a position outside 0..5 adds
            // nothing. Example: position 3 adds four entries, 全部 plus ids 0 to 2.
            when (position) {
                0 -> {
                    // 上衣
                    categoryItems.add(WardrobeBean(-1, "全部", "", 0))
                    categoryItems.add(WardrobeBean(0, "短袖", "", 0))
                    categoryItems.add(WardrobeBean(1, "长袖", "", 0))
                    categoryItems.add(WardrobeBean(2, "卫衣", "", 0))
                    categoryItems.add(WardrobeBean(3, "毛衣", "", 0))
                    categoryItems.add(WardrobeBean(4, "秋衣", "", 0))
                    categoryItems.add(WardrobeBean(5, "其他", "", 0))
                }

                1 -> {
                    // 下装
                    categoryItems.add(WardrobeBean(-1, "全部", "", 1))
                    categoryItems.add(WardrobeBean(0, "短下装", "", 1))
                    categoryItems.add(WardrobeBean(1, "长裤", "", 1))
                    categoryItems.add(WardrobeBean(2, "长裙", "", 1))
                    categoryItems.add(WardrobeBean(3, "棉裤", "", 1))
                    categoryItems.add(WardrobeBean(4, "其他", "", 1))
                }

                2 -> {
                    // 套装
                    categoryItems.add(WardrobeBean(-1, "全部", "", 2))
                    categoryItems.add(WardrobeBean(0, "夏装套装", "", 2))
                    categoryItems.add(WardrobeBean(1, "长袖连衣裙", "", 2))
                    categoryItems.add(WardrobeBean(2, "秋装套装", "", 2))
                    categoryItems.add(WardrobeBean(3, "冬装套装", "", 2))
                }

                3 -> {
                    // 外搭
                    categoryItems.add(WardrobeBean(-1, "全部", "", 3))
                    categoryItems.add(WardrobeBean(0, "薄外套", "", 3))
                    categoryItems.add(WardrobeBean(1, "厚外套", "", 3))
                    categoryItems.add(WardrobeBean(2, "羽绒服", "", 3))
                }

                4 -> {
                    // 配饰
                    categoryItems.add(WardrobeBean(-1, "全部", "", 4))
                    categoryItems.add(WardrobeBean(0, "包包", "", 4))
                    categoryItems.add(WardrobeBean(1, "围巾", "", 4))
                    categoryItems.add(WardrobeBean(2, "毛呢帽", "", 4))
                    categoryItems.add(WardrobeBean(3, "鸭舌帽", "", 4))
                    categoryItems.add(WardrobeBean(4, "其他", "", 4))
                }

                5 -> {
                    // 鞋子
                    categoryItems.add(WardrobeBean(-1, "全部", "", 5))
                    categoryItems.add(WardrobeBean(0, "帆布鞋", "", 5))
                    categoryItems.add(WardrobeBean(1, "马丁靴", "", 5))
                    categoryItems.add(WardrobeBean(2, "凉拖鞋", "", 5))
                    categoryItems.add(WardrobeBean(3, "运动鞋", "", 5))
                    categoryItems.add(WardrobeBean(4, "其他", "", 5))
                }
            }
        }
    }

    /**
     * Only request code 1001 is handled, and only on Build.VERSION_CODES.R or higher, where
     * Environment.isExternalStorageManager exists; if all-files access is still not granted, the
     * result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 获得所有文件访问权限后打开图片选择
        if (requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openPicturePicker()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
