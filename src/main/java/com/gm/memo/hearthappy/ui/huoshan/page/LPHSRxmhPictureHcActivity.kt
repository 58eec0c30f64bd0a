/*
 * Shows a picture file and a comic version of it fetched from the picture service. initData starts
 * the request on the IO dispatcher. The result comes back on the main thread and fills either the
 * second image or the status line.
 */
package com.gm.memo.hearthappy.ui.huoshan.page

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.feedback.util.runRequest
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.bean.SkyPictureBean
import com.gm.memo.hearthappy.bean.SkyResultData
import com.gm.memo.hearthappy.ui.base.BaseSkyActivity
import device.id.SpUtils
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.common.core.app.net.ApiClient

/**
 * The chosen picture ("imageUri") and its comic version, made by the picture service with the
 * keys the splash got (huoshan_ak, huoshan_sk).
 */
class LPHSRxmhPictureHcActivity : BaseSkyActivity() {
    /**
     * Read once, on first use; an empty string when the extra is missing.
     */
    private val imagePath by lazy { intent.getStringExtra("imageUri").orEmpty() }

    override fun getLayoutId(): Int = R.layout.activity_picture_hc

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // decodeFile returns null for an unreadable path, which leaves the view empty.
        findViewById<ImageView>(R.id.iv_picture_original).setImageBitmap(BitmapFactory.decodeFile(imagePath))
    }

    override fun initData() {
        val state = findViewById<TextView>(R.id.tv_picture_state)
        state.text = "漫画生成中…"
        // Cancelled with the activity's lifecycle, so a late answer doesn't touch a destroyed
        // screen.
        lifecycleScope.launch {
            // Anything comic() throws, such as a failed file read or a network error, arrives here
            // as Error through runRequest.
            when (val result = withContext(Dispatchers.IO) { runRequest { comic() } }) {
                is SkyResultData.Success -> {
                    findViewById<ImageView>(R.id.iv_picture_result).setImageBitmap(result.data)
                    state.text = "漫画已生成"
                }
                is SkyResultData.Error -> state.text = "生成失败：" + result.exception.message
                is SkyResultData.ErrorMessage -> state.text = result.message
            }
        }
    }

    private suspend fun comic(): SkyResultData<Bitmap> {
        val picture = SkyPictureBean()
        // NO_WRAP leaves line breaks out of the Base64 text.
        picture.image = Base64.encodeToString(File(imagePath).readBytes(), Base64.NO_WRAP)
        val response = ApiClient(1).createApi()
            .comicPicture(SpUtils.getString("huoshan_ak").orEmpty(), SpUtils.getString("huoshan_sk").orEmpty(), picture)
        val image = response.data?.image
        // Any code other than 200, or a missing image, becomes an Error. Code 500 with the message
        // busy gives IOException("busy"), and a null message gives the text null.
        if (response.code != 200 || image == null) return SkyResultData.Error(IOException(response.message.toString()))
        val bytes = Base64.decode(image, Base64.DEFAULT)
        return SkyResultData.Success(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }
}
