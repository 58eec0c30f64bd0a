/*
 * Runs a camera screen that shows a live preview, toggles the flash, switches between the front
 * and back cameras, and captures one photo into a folder under the app's root path. Once the
 * layout is done, onPreviewLaidOut records the display id and calls startCamera. startCamera
 * rebuilds and rebinds the preview, capture and analysis use cases, and switchCamera runs it
 * again. An orientation listener and a display listener both write imageCapture's target rotation.
 * After a save, the photo is shown, processCapturedImage may mirror the file in place, and its
 * path goes to AddWardrobeActivity before this screen finishes.
 */
package com.gm.memo.hearthappy.ui.wardrobe

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyActivity

import app.di.modules.checkPermission
import app.di.modules.onPermissionResult
import app.common.lib.core.utils.ImageUtils
import app.common.lib.core.utils.PathUtils
import device.id.SpUtils
import device.id.ViewClickHelper

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

class TakeCamWMActivity : BaseSkyActivity() {
    /**
     * Null until startCamera binds the camera. Because of this, takePhoto returns early and the
     * flash and rotation updates are skipped through safe calls.
     */
    private var imageCapture: ImageCapture? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Starts on the front camera. switchCamera, takePhoto and processCapturedImage compare it by
     * equality against the two DEFAULT selectors, so only these two values are handled.
     */
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Stays -1 until onPreviewLaidOut reads the preview's display. Until then displayListener
     * matches no display and ignores every change.
     */
    private var displayId: Int = -1
    private var savedUri: Uri? = null
    private val displayManager by lazy { getSystemService(DISPLAY_SERVICE) as DisplayManager }

    private val orientationListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // Maps device tilt in degrees to a surface rotation. For example, 90 falls in 45
                // until 135 and gives ROTATION_270, 200 gives ROTATION_180, and both 350 and 10
                // fall to the else branch and give ROTATION_0.
                val rotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }


                // Only the capture use case follows the device tilt. Preview and analysis keep the
                // rotation they were given at bind time.
                imageCapture?.targetRotation = rotation
            }
        }
    }
    /**
     * Built once, on first use, from the root directory plus the app-name string. takePhoto
     * creates it if it is missing.
     */
    private val outputDir: String by lazy { PathUtils.rootDir().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name) }
    /**
     * Collects processed file paths for AddWardrobeActivity. processCapturedImage finishes the
     * screen right after adding one, so it normally holds a single entry.
     */
    private val imagePaths = ArrayList<String>()
    override fun getLayoutId() = R.layout.activity_take_camera

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst3", true)
        // Counts how many times this screen has opened, stopping at 10. A stored 9 becomes 10, and
        // a stored 10 stays 10.
        var count = SpUtils.getInt("comera_dialog_count", 0)
        if (count < 10) {
            count += 1
            SpUtils.put("comera_dialog_count", count)
        }
        // One thread runs both analysis frames and capture callbacks, so they never overlap. It is
        // shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // The null handler means callbacks arrive on this thread's looper, the main thread here,
        // so findViewById in the listener is safe to call.
        displayManager.registerDisplayListener(displayListener, null)
        // This assignment goes through the observable delegate, so it also sets the flash-off
        // icon.
        flashMode = ImageCapture.FLASH_MODE_OFF
        // post defers the call until the PreviewView is attached and laid out, so its display is
        // available when onPreviewLaidOut reads it.
        findViewById<PreviewView>(R.id.previewView).post(::onPreviewLaidOut)
        findViewById<ImageView>(R.id.iv_light).setOnClickListener(::onFlashClicked)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(::onCloseClicked)
        findViewById<ImageView>(R.id.tv_switch_camera).apply {
            ViewClickHelper.bindClick(this, object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    // switchCamera runs only from inside the onPermissionResult block of this
                    // check.
                    checkPermission("wardrobe_camera1", false, 1) {
                        onPermissionResult {
                            switchCamera()
                        }
                    }

                }

            })


        }
        findViewById<ImageView>(R.id.iv_take_picture).apply {
            ViewClickHelper.bindClick(this, object : ViewClickHelper.ClickListener {
                @SuppressLint("CheckResult")
                override fun onClick() {
                    checkPermission(
                        "wardrobe_camera1",
                        false,
                        1
                    ) {
                        // Taking a photo needs two nested checks to pass. takePhoto runs only
                        // inside the inner check's block.
                        checkPermission("wardrobe_pic1", true, 0) {
                            takePhoto()
                        }
                    }
                }
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Tears down what initViews and onStart set up: the capture executor, the display listener
        // and the orientation listener that onStart enables.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener.disable()
    }

    override fun onStart() {
        super.onStart()
        orientationListener.enable()
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onPreviewLaidOut() {
        // The display id must be recorded before binding so that displayListener can filter
        // display changes to this one.
        displayId = findViewById<PreviewView>(R.id.previewView).display.displayId
        startCamera()
    }

    private fun onFlashClicked(view: View) {
        checkPermission("wordrobe_camera", false, 1) {
            onPermissionResult {
                // Toggles only between OFF and ON. The assignment updates the icon through the
                // delegate. If the camera is not bound yet, the new value is still used when
                // startCamera next builds imageCapture.
                flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                    ImageCapture.FLASH_MODE_ON
                } else {
                    ImageCapture.FLASH_MODE_OFF
                }
                imageCapture?.flashMode = flashMode
            }

        }

    }


    private fun analyzeImage(image: ImageProxy) {
        // Closing the frame lets the analysis hand on the next one.
        image.close()
    }

    fun switchCamera() {
        // Any selector other than the back camera becomes the back camera. startCamera then
        // rebinds everything for the new selector.
        cameraSelector =
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA)
                CameraSelector.DEFAULT_FRONT_CAMERA
            else
                CameraSelector.DEFAULT_BACK_CAMERA

        startCamera()

    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // The listener runs on the main executor, so it can touch views and show Toasts directly.
        cameraProviderFuture.addListener({
            // If the provider future fails, a Toast is shown and the listener returns without
            // binding anything.
            cameraProvider = try {
                cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            }

            val screenAspectRatio = DisplayMetrics().also {
                findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(it)
            }.run {
                computeAspectRatio(widthPixels, heightPixels)
            }

            // The display rotation read at bind time seeds all three use cases.
            val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation

            val localCameraProvider = cameraProvider
                ?: throw IllegalStateException("Camera initialization failed.")


            // All three use cases ask for 1080x1920. CameraX treats this as a target and picks a
            // supported size near it.
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()
                .also {
                    it.setAnalyzer(cameraExecutor, ::analyzeImage)
                }

            // Everything is unbound first, so a camera switch does not leave the old camera's use
            // cases bound when the same instances are bound again.
            localCameraProvider.unbindAll()

            try {
                // Binding ties the camera to this activity's lifecycle, so it stops and starts
                // with the activity.
                localCameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    imageCapture,

                    imageAnalyzer
                )

                // The surface is attached only after a successful bind. If binding throws, the
                // error is logged and the preview stays empty.
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
            }
            catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)

            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * The callback runs on every assignment, even when the value is the same, and looks up a view.
     * It therefore needs the layout to be in place whenever flashMode is assigned.
     */
    private var flashMode by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, new ->
        val iconRes = if (new == ImageCapture.FLASH_MODE_ON) {
            R.mipmap.flash_on
        } else {
            R.mipmap.flash_off
        }
        findViewById<ImageView>(R.id.iv_light).setImageResource(iconRes)
    }


    private fun takePhoto() {
        // A capture started before the camera is bound does nothing.
        val imageCapture = imageCapture ?: return
        val metadata = ImageCapture.Metadata()
        // With no stored preference, back-camera shots are saved unreversed and front-camera shots
        // reversed. Storing "camera_mirror" flips each case.
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal = !SpUtils.getBoolean("camera_mirror",true)
        } else {
            metadata.isReversedHorizontal = !SpUtils.getBoolean("camera_mirror",false)

        }
        if (!File(outputDir).exists()) {
            File(outputDir).mkdirs()
        }
        // The file is named from the current time in milliseconds.
        val saveFile = File(outputDir, System.currentTimeMillis().toString() + ".png")
        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(saveFile)
            .setMetadata(metadata)
            .build()
        // The save callbacks run on cameraExecutor, not the main thread, which is why the UI work
        // below goes through runOnUiThread.
        imageCapture.takePicture(
            outputFileOptions,
            cameraExecutor,

            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // The results may carry no URI, so the code falls back to a file URI built
                    // from saveFile.
                    savedUri = if (outputFileResults.savedUri == null) {
                        Uri.fromFile(saveFile)
                    } else {
                        outputFileResults.savedUri
                    }
                    runOnUiThread {
                        // Hides the preview, the capture controls and the settings bar, and shows
                        // the saved photo in their place. Processing then runs on the main thread.
                        findViewById<PreviewView>(R.id.previewView).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.GONE
                        Glide.with(this@TakeCamWMActivity).load(savedUri)
                            .into(findViewById<ImageView>(R.id.iv_take_image_show))

                        savedUri?.let { it1 -> processCapturedImage(it1) }
                    }
                }
            }
        )

    }


    /**
     * Compares the long-to-short side ratio with 4:3 and 16:9 and picks the nearer one, with ties
     * going to 4:3. For example, 1080x2400 gives 2.22, which is 0.44 from 16:9 and 0.89 from 4:3,
     * so it returns 16:9. 1536x2048 gives 1.33 and returns 4:3.
     */
    private fun computeAspectRatio(width: Int, height: Int): Int {
        val ratio16To9 = 16.0 / 9.0;
        val ratio4To3 = 4.0 / 3.0;
        val previewRatio = max(width, height).toDouble() / min(width, height)
        val isRatio4To3 = abs(previewRatio - ratio4To3) <= abs(previewRatio - ratio16To9)
        return if (isRatio4To3) AspectRatio.RATIO_4_3 else AspectRatio.RATIO_16_9
    }

    private fun processCapturedImage(uri: Uri) {
        // Every later step reads and overwrites the file at this resolved path.
        var url = PathUtils.getPath(this, uri)
        // Two makers on API 29 or later keep the file as saved. A third maker on API 28 or later
        // rotates and mirrors only back-camera shots. Every other device mirrors only front-camera
        // shots.
        if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 该机型不做额外处理
        } else if (Build.MANUFACTURER.uppercase() == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 该机型不做额外处理
        } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val photoBitmap = BitmapFactory.decodeFile(url)
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                // 图片对齐处理
                val degree = ImageUtils.getRotateDegree(url)
                val bitmap = if (degree != 0) {
                    ImageUtils.rotateBitmap(photoBitmap, degree)
                } else {
                    photoBitmap
                }

                val matrix = Matrix()
                matrix.postScale(-1f, 1f) // 水平镜像
                // Scaling x by -1 flips the image left to right. createBitmap keeps the original
                // width and height, and the true flag turns on filtering.
                val mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                if (File(url).exists().not()) {
                    File(url).mkdirs()
                }
                // The mirrored bitmap overwrites the captured file as PNG. PNG is lossless, so the
                // quality value of 90 has no effect.
                val destFile = File(url)
                try {

                    FileOutputStream(destFile).use { out ->
                        val bmp = mirroredBitmap
                        val result = bmp.compress(
                            Bitmap.CompressFormat.PNG,
                            90, out
                        )
                        if (result) {
                            out.flush()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        } else {

            if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
                val photoBitmap = BitmapFactory.decodeFile(url)
                val matrix = Matrix()
                matrix.postScale(-1f, 1f) // 水平镜像
                val mirroredBitmap = Bitmap.createBitmap(
                    photoBitmap,
                    0,
                    0,
                    photoBitmap.width,
                    photoBitmap.height,
                    matrix,
                    true
                )

                if (File(url).exists().not()) {
                    File(url).mkdirs()
                }
                val destFile = File(url)
                try {

                    FileOutputStream(destFile).use { out ->
                        val bmp = mirroredBitmap
                        val result = bmp.compress(
                            Bitmap.CompressFormat.PNG,
                            90, out
                        )

                        if (result) {
                            out.flush()
                        }
                    }
                } catch (e: Exception) {
                }
            }

        }
        imagePaths.add(url)
        // Asks the media scanner to index the file so that galleries see the rewritten image.
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + url)))

        val intent = Intent(this, AddWardrobeActivity::class.java)
        // The list carries file paths from PathUtils.getPath, not content URIs, despite its key.
        intent.putStringArrayListExtra("imageUriList", imagePaths)

        startActivity(intent)
        // Finishing removes the camera screen, so going back from AddWardrobeActivity skips it.
        finish()
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Updates the capture rotation only when the changed display is the one recorded in
        // displayId. Returns Unit whether or not the view is found.
        override fun onDisplayChanged(displayId: Int) = findViewById<PreviewView>(R.id.previewView)?.let { view ->
            if (displayId == this@TakeCamWMActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation =
                    view.display.rotation
            }
        } ?: Unit
    }


}
