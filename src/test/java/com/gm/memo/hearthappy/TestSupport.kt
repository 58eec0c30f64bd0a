/*
 * Shared test helpers: a rule that sets up and tears down each test's app, and a loop that waits
 * for work done on other threads. Other helpers put system state in place: window visibility,
 * all-files access and a picture library served by a registered content provider. putPictures
 * writes real PNG files and hands their paths to MediaPictures, whose cursors are collected so a
 * test can check that the app closes them.
 */
package com.gm.memo.hearthappy

import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Each test's app: Koin is stopped after it (Robolectric makes a new Application, which starts
 * Koin, for every test); with backend = true the backend stand-in answers at the address of the
 * api_base_url setting during the test.
 */
class AppRule(private val backend: Boolean = false) : ExternalResource() {
    /**
     * updateFile lives in a fresh temporary directory and is not created here.
     */
    private val dir: File = Files.createTempDirectory("backend").toFile()
    val updateFile = File(dir, "update.json")
    /**
     * Set only in before() when backend is true; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var server: BackendServer

    override fun before() {
        if (backend) server = BackendServer(18080, updateFile).start()
    }

    override fun after() {
        if (backend) server.stop()
        dir.deleteRecursively()
        stopKoin()
    }
}

/** Runs the main looper until the condition holds: requests answer from other threads. */
fun waitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    // The deadline is wall-clock time because answers come from other threads. The condition is
    // tested before the deadline, so one that is met on the last pass still returns.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        // Sleeping 20 ms between passes lets those threads post their results before the looper is
        // idled again.
        Thread.sleep(20)
    }
}

/** Robolectric keeps an activity's window hidden from its views (a TextClock doesn't tick); show it as a device does. */
fun Activity.showWindow() {
    // dispatchAppVisibility is called by reflection on the decor view's parent, the window's root,
    // and the looper is then idled to run what that posts.
    ReflectionHelpers.callInstanceMethod<Any>(
        window.decorView.parent, "dispatchAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true)
    )
    shadowOf(Looper.getMainLooper()).idle()
}

/** Whether the app may read and write all files (Android 11+), as the user set it in settings. */
fun allowAllFilesAccess(allowed: Boolean = true) {
    ShadowEnvironment.addExternalDir("sdcard")
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
        )
}

/** [count] PNG files, named [name] and their number, that MediaStore lists as the device's pictures. */
fun putPictures(count: Int, name: String = "IMG_"): List<String> {
    val dir = Files.createTempDirectory("pictures").toFile()
    val paths = (1..count).map { i ->
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        // The left 20 columns take 0x3366CC times the picture number and the right ones 0xFFCC00,
        // so the pictures differ; picture 2's left half, for example, is 0x66CD98.
        for (x in 0 until 40) for (y in 0 until 30) image.setRGB(x, y, if (x < 20) 0x3366CC * i else 0xFFCC00)
        File(dir, "$name$i.png").also { ImageIO.write(image, "png", it) }.path
    }
    // Cursors from earlier calls are cleared before the provider is registered under the
    // MediaStore authority with the new paths.
    MediaPictures.cursors.clear()
    Robolectric.setupContentProvider(MediaPictures::class.java, MediaStore.AUTHORITY).paths = paths
    return paths
}

class MediaPictures : ContentProvider() {
    var paths: List<String> = emptyList()

    /**
     * Every query ignores its arguments and returns one DATA column with one row per path; each
     * cursor is kept so a test can check the app closed it.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) }; cursors += this }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /** The cursors handed out: the app is to close each. */
        val cursors = mutableListOf<Cursor>()
    }
}

/** Lays a list out tall enough that every row has its view. */
fun RecyclerView.rows(): List<View> {
    // An exact height of 100000 pixels leaves room for every row, so
    // findViewHolderForAdapterPosition finds each one; a row without a holder fails on the !!.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 100000)
    return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
}
