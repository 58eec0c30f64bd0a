/*
 * Shows the device's images in a four-column grid, lets the user check one, and opens
 * LPHSRxmhPictureHcActivity with that image's path when pickType is 1. initViews reads the intent
 * extras and builds the adapter over pictureItems, which loadPictures refills once checkPermission
 * calls back. Taps on a check icon go through onItemChildClick, which keeps checkedMap, the
 * adapter's checked state and selectedPaths to at most one entry. An image path returned under
 * pickRequestCode is registered, marked as checked at position 1, and the list is reloaded a
 * second later. The confirm button shows an interstitial and then calls startNextPage.
 */
package com.gm.memo.hearthappy.ui.huoshan.camera

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyActivity
import com.gm.memo.hearthappy.ui.huoshan.page.LPHSRxmhPictureHcActivity

import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

import org.greenrobot.eventbus.EventBus

import app.di.modules.AdUtil
import app.di.modules.checkPermission
import device.id.NativeAdLoader
import device.id.SpUtils
import device.id.ToastUtils
import device.id.ViewClickHelper

class SimpleSelectPictureBaseVMActivity : BaseSkyActivity() {
    /**
     * Backing list given to the adapter in initViews; loadPictures clears and refills it in place,
     * so the adapter never needs replacing.
     */
    private val pictureItems: MutableList<SimpleChoosePicBean> = ArrayList()
    /**
     * Keyed by adapter position; the code here never leaves more than one entry in it.
     */
    val checkedMap: MutableMap<Int, Boolean> = LinkedHashMap()
    /**
     * Filled only from a returned image when pickType is 7, and cleared on every returned result.
     */
    val pathBuffer: MutableList<String> = ArrayList()
    var adapter: SimpleChoosePicAdapter? = null
        private set
    /**
     * onActivityResult matches this with RESULT_OK; request code 1001 is handled separately there.
     */
    private val pickRequestCode: Int = 1
    /**
     * Taken from the "type" extra (default 1); passed to the adapter, and startNextPage navigates
     * only when it is 1.
     */
    var pickType: Int = 1
        private set
    /**
     * startNextPage reads only the first entry.
     */
    val selectedPaths: MutableList<String> = ArrayList()
    /**
     * When true, startNextPage posts an EventBus message after leaving this screen.
     */
    private var cameraToGallery: Boolean = false

    /**
     * Single-choice toggle: tapping the checked item clears every selection, leaving nothing
     * chosen; tapping any other item clears and then selects it. Example: with position 3 checked,
     * tapping position 5 leaves checkedMap {5=true} and selectedPaths [path of item 5].
     */
    private fun onItemChildClick(
        activity:SimpleSelectPictureBaseVMActivity,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int,
    ) {
        // The cast assumes every adapter item is a SimpleChoosePicBean.
        val item: SimpleChoosePicBean = adapter.data[position] as SimpleChoosePicBean
        when (view.id) {
            com.gm.memo.hearthappy.R.id.iv_check -> {
                if (activity.checkedMap.containsKey(position)) {
                    activity.checkedMap.clear()
                    activity.adapter!!.clearChecked()
                    activity.selectedPaths.clear()
                    adapter.notifyItemChanged(position)
                } else {
                    activity.checkedMap.clear()
                    activity.adapter!!.clearChecked()
                    activity.selectedPaths.clear()
                    activity.checkedMap.put(position, true)
                    activity.selectedPaths.add(item.path)
                    activity.adapter!!.setChecked(position, true)
                    // A full refresh is needed here because the previously checked row, whose
                    // position is not kept after the clear, must redraw as unchecked.
                    adapter.notifyDataSetChanged()
                }
            }
            else ->{}
        }
    }

    /**
     * Like initViews, it reloads only through checkPermission's callback.
     */
    private fun reloadPictures(activity: SimpleSelectPictureBaseVMActivity) {
        activity.checkPermission(
            "huoshan_picture",
            true,
            0,
        ) {
            activity.loadPictures(activity)
        }
    }

    private fun proceedToNext(activity: SimpleSelectPictureBaseVMActivity) {
        activity.startNextPage()
    }

    override fun getLayoutId(): Int = R.layout.huoshan_activity_simple_select_picture


     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A path comes back in the "imageUri" extra; any other result code, or missing data,
        // leaves the selection unchanged.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                val imagePath = data.getStringExtra("imageUri")
                if (imagePath != null) {
                    // Register the image in MediaStore, except on OPPO and Xiaomi devices running Android 10 or later
                    if (!(Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ) {
                        if (!(Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        ) {
                            // An exception from the insert is swallowed, so the scan broadcast and
                            // the selection below still run.
                            try {
                                val values = ContentValues().apply {
                                    put(MediaStore.Images.Media.DATA, imagePath)
                                    put(
                                        MediaStore.Images.Media.MIME_TYPE,
                                        "image/commic"
                                    )
                                }
                                val uri =
                                    contentResolver.insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        values
                                    )
                            } catch (e: Exception) {
                            }
                        }
                    }
                    // This scan request is sent on every device, including those that skip the
                    // insert above.
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://$imagePath")
                        )
                    )
                    // The reload runs one second later on the main thread, after the selection
                    // changes below have already been applied.
                    Handler().postDelayed({ reloadPictures(this) }, 1000)

                    adapter!!.clearChecked()
                    checkedMap.clear()
                    pathBuffer.clear()
                    selectedPaths.clear()
                    // Earlier choices are dropped and the returned image is treated as selected at
                    // adapter position 1.
                    checkedMap[1] = true
                    // Type 7 stores the path in pathBuffer with the first-step check state; other
                    // types put it in selectedPaths, which startNextPage reads.
                    if (pickType == 7) {
                        pathBuffer.add(imagePath)
                        adapter!!.setFirstStepChecked(1, true)
                        findViewById<TextView>(com.gm.memo.hearthappy.R.id.tv_sure).text = "下一步1/2"
                    } else {
                        selectedPaths.add(imagePath)
                        adapter!!.setChecked(1, true)
                        findViewById<TextView>(com.gm.memo.hearthappy.R.id.tv_sure).text = "下一步"
                    }
                    adapter?.notifyItemChanged(1)
                }
            }
        }
        // Checked whatever the result code; on Android 11 and later, images load only if all-files
        // access is now granted, and on older versions nothing happens.
        if (requestCode == 1001) {
            // 检查权限是否授予
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // 权限已授予，可以加载图片
                    loadPictures(this)
                }
            }
        }
    }

    fun setCameraToGallery(cameraToGallery: Boolean) {
        this.cameraToGallery = cameraToGallery
    }

    override fun initData() {
         // Adds a banner to fl_container; the close icon finishes the activity.
         AdUtil.loadBanner(this, findViewById<FrameLayout>(com.gm.memo.hearthappy.R.id.fl_container))

        findViewById<ImageView>(com.gm.memo.hearthappy.R.id.iv_close).setOnClickListener {
            finish()
        }
        var tv_sure= findViewById<TextView>(com.gm.memo.hearthappy.R.id.tv_sure)
        // Navigation happens only when the interstitial's callback runs proceedToNext, so it waits
        // on the ad flow.
        ViewClickHelper.bindClick(tv_sure, object : ViewClickHelper.ClickListener {
            override fun onClick() {
                AdUtil.showInterstitial(this@SimpleSelectPictureBaseVMActivity) {
                    proceedToNext(this@SimpleSelectPictureBaseVMActivity)
                }
            }
        })
    }


    override fun initViews(savedInstanceState: Bundle?) {
        // Both flags are stored as true every time this screen opens.
        SpUtils.put("isFirst",true)
        SpUtils.put("isFirst3", true)
        NativeAdLoader.showAd(
            this,
            findViewById<RelativeLayout>(com.gm.memo.hearthappy.R.id.rl)
        )
        NativeAdLoader.load(this)
        pickType = intent.getIntExtra("type", 1)
        setCameraToGallery(intent.getBooleanExtra("isCameraToGallery", false))
        // Four equal columns laid out vertically; the span lookup below widens one cell.
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.setOrientation(GridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(com.gm.memo.hearthappy.R.id.rv).layoutManager = layoutManager
        // Without an item animator, the notify calls redraw rows with no change animation.
        findViewById<RecyclerView>(com.gm.memo.hearthappy.R.id.rv).itemAnimator = null
        // The adapter exists before loading starts, so loadPictures' notify reaches it.
        adapter = (SimpleChoosePicAdapter(this,pictureItems , pickType))
        findViewById<RecyclerView>(com.gm.memo.hearthappy.R.id.rv).adapter = (adapter)
        checkPermission(
            "huoshan_picture",
            true,
            0
        ) {
            loadPictures(this)
        }

        // Only position 2 spans 3 of the 4 columns. Example: positions 0 and 1 take two cells of
        // the first row; position 2 does not fit in the two cells left, so it starts row two and
        // position 3 fills that row's last cell.
        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, position: Int, count: Int): Int {
                if(position==1) {
                    return 1
                }else {
                    if(position==2){
                        return 3
                    }else{
                        return 1
                    }
                }
            }
        })

        // Child clicks are routed with this activity passed in, so the handler updates this
        // screen's selection state.
        adapter!!.setOnItemChildClickListener { baseQuickAdapter, view, position -> onItemChildClick(this,baseQuickAdapter, view, position)}

    }
    /**
     * Clears pictureItems first. Returns null when the query gives no cursor or no rows; otherwise
     * returns the collected paths. The cursor is closed on both returns.
     */
    fun loadPictures(context: Context): MutableList<String>? {
        // Clearing first means every reload fully replaces the list and never appends.
        pictureItems.clear();
        val imagePaths: MutableList<String> = mutableListOf()
        // A null selection with a null sort order queries all image rows in the provider's default
        // order.
        val selection: String? =null;

        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            selection,
            null,
            null
        );

        if (cursor == null) {
            return null;
        }

        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                var path = cursor.getString(index);
                // The extension is the text after the last dot; a path with no dot yields the
                // whole path, which then fails the check below.
                val extension =  path.substring(path.lastIndexOf(".") + 1, path.length);
                val lowercase =extension.lowercase()
                // The comparison is case-insensitive, so "IMG.JPG" is kept.
                if (lowercase.equals("jpg") || lowercase.equals("png") || lowercase.equals("jpeg") || lowercase.equals("bmp")) {
                    // Rows whose file is no longer on disk are skipped.
                    if (File(path).exists()) {
                        imagePaths.add(path);
                    }
                }
            }
            // Items are added in reverse cursor order, although the returned list keeps cursor
            // order.
            for (imagePath in imagePaths.reversed()) {
                val item=SimpleChoosePicBean(imagePath,1)
                pictureItems.add(item)
            }
            adapter?.notifyDataSetChanged()
            cursor.close()
            return imagePaths;
        }
        cursor.close()
        return null
    }



    fun startNextPage() {
        // Only the first selected path is used; the selection logic above never leaves more than
        // one.
        if ( selectedPaths.size > 0) {
            val imagePath = selectedPaths[0]
            // For any pickType other than 1, a selection leads to no action and this screen stays
            // open.
            if (this.pickType == 1) {
                val intent = Intent(this, LPHSRxmhPictureHcActivity::class.java)
                intent.putExtra("type", pickType)
                intent.putExtra("imageUri", imagePath)
                startActivity(intent)
                finish()
                // The EventBus post runs after finish(), only when the screen was opened with
                // "isCameraToGallery" set to true.
                if (this.cameraToGallery) {
                    EventBus.getDefault().post("111")
                }
            }
        } else {
            // Shown when nothing is selected; the screen stays open.
            ToastUtils.show("未选择照片")
        }
    }

}
