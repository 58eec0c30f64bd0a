/*
 * Checks how the plugin resource manager chooses between the app's own resources and a loaded
 * plugin's, and how a resource wrapper turns names into suffixed names. It also checks that views
 * marked Destroyable are destroyed only with their activity. The manager is a process-wide
 * singleton from getInstance, so its loaded flag is state that tests share, and it is reset after
 * each one.
 */
package com.gm.memo.hearthappy

import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.core.lib.utils.plugin.res.view.Destroyable
import com.gm.memo.hearthappy.ui.MainActivity
import app.core.lib.utils.plugin.res.support.PluginEnv
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plugin.res.PluginManager
import plugin.res.ResourceWrapper

@RunWith(RobolectricTestRunner::class)
class PluginManagerTest {
    @get:Rule
    val app = AppRule()

    private val context = RuntimeEnvironment.getApplication()
    private val manager = PluginManager.getInstance()

    /** The manager outlives the test's app: forget a plugin a test loaded. */
    @After
    fun unload() {
        // Without this reset, a test that ran loadPlugin would leave loaded true, and the first
        // test's assertFalse would then depend on the order the tests run in.
        manager.loaded = false
    }

    @Test
    fun withoutAPluginTheAppsOwnResourcesServe() {
        assertFalse(manager.loaded)
        val wrapper = manager.getResourceWrapper()
        assertSame(context.resources, wrapper.resources)
        assertEquals(context.getColor(R.color.cl_ae1), wrapper.getColor("cl_ae1"))
        assertNotNull(wrapper.getDrawable("hh_bg_card"))
    }

    @Test
    fun namesTakeTheSuffixAndMissingOnesFailTheirWay() {
        // With the suffix night, a name gains an underscore and the suffix (bg becomes bg_night),
        // so cl_ae1 is looked up under a suffixed name the test expects not to exist. Colours then
        // throw NotFoundException, while drawables come back null.
        val night = ResourceWrapper(context.resources, context.packageName, "night")
        assertEquals("bg_night", night.resolveName("bg"))
        assertEquals("bg", ResourceWrapper(context.resources, context.packageName, null).resolveName("bg"))
        assertThrows(Resources.NotFoundException::class.java) { night.getColor("cl_ae1") }
        assertNull(night.getDrawable("hh_bg_card"))
    }

    @Test
    fun aPluginWhereTheSettingsPointIsLoaded() {
        val sp = context.getSharedPreferences("plugin_env", 0)
        sp.edit().putString("plugin_path", "/nowhere/skin.apk").putString("plugin_package", "skin.pkg").apply()
        // The stored path names no file, so init leaves the manager unloaded and the wrapper still
        // serves the app's own Resources.
        manager.init(context)
        assertFalse(manager.loaded)
        assertSame(context.resources, manager.getResourceWrapper().resources)

        // Robolectric reads no archive's package, so the load itself is run on the app's own resource apk
        val apk = File("target/aapt/resources.apk").absolutePath
        // An empty suffix is passed, so names are looked up unchanged and the colour matches the
        // app's own; the suffix is also kept where PluginEnv reads it back.
        manager.loadPlugin(apk, context.packageName, "")
        assertTrue(manager.loaded)
        assertEquals(context.getColor(R.color.cl_ae1), manager.getResourceWrapper().getColor("cl_ae1"))
        assertEquals("", PluginEnv(context).getResourceSuffix())
    }

    @Test
    fun aScreensViewsAreDestroyedWithItNotWhileItShows() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var destroyed = false
        val view = object : View(context), Destroyable {
            override fun destroy() { destroyed = true }
        }
        controller.get().findViewById<ViewGroup>(android.R.id.content).addView(view)
        // opening a tab registers the activity again
        controller.get().findViewById<LinearLayout>(R.id.ll_two).performClick()
        // Idling runs what the click posts before the check, so a second registration is shown to
        // leave the view alone; only destroying the activity calls destroy.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(destroyed)
        controller.pause().stop().destroy()
        assertTrue(destroyed)
    }
}
