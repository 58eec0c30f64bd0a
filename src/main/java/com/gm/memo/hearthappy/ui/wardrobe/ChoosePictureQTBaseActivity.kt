/*
 * Lets the user pick pictures from the device's image store in a four-column grid, shows the
 * picked ones in a horizontal strip, and hands their file paths to AddWardrobeActivity. loadImages
 * fills picList, which backs the grid, and keeps each picture's tick from selectedUris.
 * onItemClick and the strip's delete listener both change selectedUris and then update the grid,
 * the strip, the count text and, for ticks, the complete button. The images are reloaded after the
 * permission check in initViews and on every restart, so photos taken with the camera show up when
 * the user comes back.
 */
package com.gm.memo.hearthappy.ui.wardrobe

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.modules.AdUtil
import app.di.modules.checkPermission
import app.sdk.base.common.wardrobe.bean.ChoosePicBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyActivity
import device.id.NativeAdLoader
import device.id.SpUtils
import device.id.ToastUtils
import device.id.ViewClickHelper
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChoosePictureQTBaseActivity : BaseSkyActivity() {
    /**
     * Null until initData runs. loadImages and onItemClick use safe calls on it, but the delete
     * listener uses !!.
     */
    var choosePicAdapter: QTChoosePicAdapter? = null
    var checkedPicAdapter = QTCheckedPicAdapter()
    /**
     * Always starts with one ChoosePicBean(4) entry, followed by the loaded image paths.
     */
    private val picList: MutableList<ChoosePicBean> = mutableListOf()
    /**
     * Holds picked paths in the order they were ticked. This same list is given to the strip and
     * sent with the intent.
     */
    private val selectedUris = arrayListOf<String>()

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data[position] as ChoosePicBean
        when (view.id) {
            R.id.item_check -> {
                // Flips the tick. Ticking adds the path to the end of the list; unticking removes
                // its first match.
                item.checked=!item.checked
                if (item.checked){
                    selectedUris.add(item.path)
                }else{
                    selectedUris.remove(item.path)
                }

                choosePicAdapter?.notifyItemChanged(position)
                checkedPicAdapter.setList(selectedUris)
                // The complete button is enabled only while at least one path is picked.
                if (selectedUris.size>0){
                    // Scrolls the strip to the newest pick, e.g. three picks scroll to position 2.
                    findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).smoothScrollToPosition(selectedUris.size-1)
                    findViewById<TextView>(R.id.choose_picture_complete).isEnabled=true
                }else{
                    findViewById<TextView>(R.id.choose_picture_complete).isEnabled=false
                }
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text=selectedUris.size.toString()
            }
            // Once permission is granted, this opens TakeCamWMActivity; onRestart reloads the grid
            // when the user returns.
            R.id.item_take_camera -> checkPermission("wardrobe_camera",false,1){launchCamera()}

        }

    }

    @SuppressLint("Recycle")
    private fun loadImages(context: Context): List<String>? {
        picList.clear()
        picList.add(ChoosePicBean(4))
        val imageList = mutableListOf<String>()
        val collection: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        // A null projection, selection and sort order return every column of every external image
        // row.
        val cursor = resolver.query(collection, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                // The DATA column holds the file path, which is stored as the item's path.
                val dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val uri = cursor.getString(dataIdx)
                // Takes the text after the last dot, e.g. "/sdcard/x.y.JPG" gives "JPG", which is
                // lowercased before matching.
                val type=uri.substring(uri.lastIndexOf(".")+1, uri.length)
                when(type.toLowerCase()){
                    "jpg","jpeg","png","bmp" ->{
                        // Only files that still exist on disk are kept.
                        if (File(uri).exists()){
                            imageList.add(uri)
                        }
                    }
                }
            }
            // Images are added in the reverse of the cursor's row order.
            // A reload keeps the ticks of the pictures that are still selected.
            for (s in imageList.reversed()) {
                picList.add(ChoosePicBean(s,1).apply { checked = s in selectedUris })
            }
            choosePicAdapter?.notifyDataSetChanged()
            cursor.close()
            return imageList
        }
        cursor?.close()
        return null

    }

    private fun launchCamera() {
        val intent = Intent(this, TakeCamWMActivity::class.java)
        intent.putExtra("isTake", true)
        startActivity(intent)
    }

    /**
     * loadImages runs only from the permission callback.
     */
    fun checkPermissionAndLoad() {
        checkPermission("wardrobe_pic", true, 0) {
            loadImages(this)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_picture_qt_base
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 1001, images are reloaded only on Android 11 or later, and only when
        // all-files access has been granted.
        if (requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    loadImages(this)
                }
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        checkPermissionAndLoad()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst3", true)
        val rl: RelativeLayout = findViewById(R.id.choose_picture_rl)
        NativeAdLoader.showNative(this, rl)
        NativeAdLoader.preload(this)
        val flAContainer: FrameLayout = findViewById(R.id.fl_a_container)
        AdUtil.showBanner(this, flAContainer)

        // Four columns match the span lookup in initData, where type 2 fills a whole row.
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager = GridLayoutManager(this, 4).apply { orientation = LinearLayoutManager.VERTICAL }
        // With no item animator, tick updates from notifyItemChanged are not animated.
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator=null

        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator=null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter=checkedPicAdapter

        checkPermissionAndLoad()

        val closeView: ImageView = findViewById(R.id.choose_picture_close)
        ViewClickHelper.bindClick(closeView, object : ViewClickHelper.ClickListener {
            override fun onClick() {
                finish()
            }
        })

        val completeView: TextView = findViewById(R.id.choose_picture_complete)
        ViewClickHelper.bindClick(completeView, object : ViewClickHelper.ClickListener {
            override fun onClick() {
                // Up to 50 pictures are allowed; 51 or more shows a toast and nothing is sent.
                if (selectedUris.size>50){
                    ToastUtils.show("图片不能超过50张")
                }else{
                    // After the interstitial callback, a coroutine waits 1200 ms, then opens
                    // AddWardrobeActivity with the paths and closes this screen.
                    AdUtil.showInterstitial(this@ChoosePictureQTBaseActivity){
                        GlobalScope.launch {
                            delay(1200)
                            val intent = Intent(this@ChoosePictureQTBaseActivity, AddWardrobeActivity::class.java)
                            intent.putStringArrayListExtra("imageUriList", selectedUris)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }
        })

        checkedPicAdapter.setOnDeleteListener(object : QTCheckedPicAdapter.OnDeleteListener {
            override fun delete(position: Int) {
                AdUtil.showInterstitialForDelete(this@ChoosePictureQTBaseActivity) {
                    // The position comes from the strip, so it indexes selectedUris. The grid
                    // entry with that path is found and unticked.
                    val selectBean = picList.findLast {
                        it.path==selectedUris[position]
                    }!!
                    selectBean.checked=false
                    choosePicAdapter!!.notifyDataSetChanged()
                    // The path is removed only after the lookup above, which reads
                    // selectedUris[position].
                    selectedUris.removeAt(position)
                    checkedPicAdapter.setList(selectedUris)
                    findViewById<TextView>(R.id.choose_picture_selected_quantity).text="${selectedUris.size}"
                }
            }
        })
    }

    override fun initData() {

        choosePicAdapter = QTChoosePicAdapter(this, picList)
        // Type 1 takes one of the four columns, type 2 takes all four, and any other type takes
        // one.
        choosePicAdapter?.setGridSpanSizeLookup { _, itemType, _ ->
            when (itemType) {
                1 -> 1
                2 -> 4
                else -> 1               // 默认列数为1
            }
        }
        choosePicAdapter?.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
            }
        choosePicAdapter?.setList(picList)
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = choosePicAdapter
    }

}
