/*
 * Runs the app from the launcher activity the package manager reports, against a local backend
 * server started for the run, and saves a PNG of each screen it reaches. It accepts the consent
 * dialog, saves the splash and moves the main looper past the splash delay. It then builds the
 * activity the splash started from that activity's own intent. The server is stopped in finally,
 * so a failing step does not leave it running.
 */
package com.gm.memo.hearthappy

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.widget.TextView
import backend.BackendServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: the app under Robolectric from its launcher activity, with the
 * backend stand-in (stubs/backend) on this machine. It agrees to the consent as a user would, waits
 * out the splash and writes a PNG of each screen it shows to target/screens/. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {
    private val screens = File("target/screens").apply { mkdirs() }
    private val main = Looper.getMainLooper()

    @Test
    fun start() {
        val backend = BackendServer(18080, File("stubs/backend/update.json")).start()
        try {
            val app = RuntimeEnvironment.getApplication()
            // The launcher activity is found by name and loaded as a class, so the run names no
            // particular activity.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val splash = Robolectric.buildActivity(Activity::class.java.classLoader!!
                .loadClass(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
            val consent = ShadowDialog.getLatestDialog()
            save("1-splash-consent", splash, consent)
            consent.findViewById<TextView>(R.id.tv_agreement_agree).performClick()
            // Idling runs what agreeing posted before the splash is drawn.
            shadowOf(main).idle()
            save("2-splash", splash)
            shadowOf(main).idleFor(Duration.ofSeconds(4))
            val next = shadowOf(splash).nextStartedActivity
            val home = Robolectric.buildActivity(
                Activity::class.java.classLoader!!.loadClass(next.component!!.className).asSubclass(Activity::class.java), next
            ).setup().get()
            shadowOf(main).idle()
            save("3-main", home)
            println("started: ${home.javaClass.simpleName}; screens in ${screens.absolutePath}")
        } finally {
            backend.stop()
        }
    }

    /** The activity's window, and a dialog over it where one is shown. */
    private fun save(name: String, activity: Activity, dialog: Dialog? = null) {
        val decor = activity.window.decorView
        // The bitmap takes the decor's laid-out size; native graphics mode is what makes draw()
        // paint real pixels into it.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        if (dialog != null) {
            // Alpha 128 of 255 lays a half-opaque black over the activity before the dialog is
            // drawn.
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            val view = dialog.window!!.decorView
            // The dialog is centred: a 600-pixel-wide dialog over a 720-pixel-wide window is
            // shifted (720 - 600) / 2 = 60 pixels right.
            canvas.translate((decor.width - view.width) / 2f, (decor.height - view.height) / 2f)
            view.draw(canvas)
        }
        File(screens, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
