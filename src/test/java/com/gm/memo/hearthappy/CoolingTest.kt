/*
 * Drives the cooling tab of MainActivity under Robolectric and checks what it shows as the main
 * looper's clock is moved forward. A battery broadcast sets the device temperature first. The tab
 * is then opened and its temperature label read. Pressing start walks four scan rows from pending
 * to done on a timed schedule, and the protection row must open SkyProtectActivity.
 */
package com.gm.memo.hearthappy

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gm.memo.hearthappy.ui.MainActivity
import com.gm.memo.hearthappy.ui.mine.SkyProtectActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoolingTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun temperatureCoolDownAndTheWayToProtection() {
        // EXTRA_TEMPERATURE is in tenths of a degree, so 365 must show as "36.5℃". The broadcast
        // is sticky and sent before the activity is built, so any later registration for
        // ACTION_BATTERY_CHANGED gets this intent at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 365)
        )
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<LinearLayout>(R.id.ll_four).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("36.5℃", main.findViewById<TextView>(R.id.tv_cooling_temperature).text.toString())

        val start = main.findViewById<TextView>(R.id.tv_cooling_start)
        val steps = main.findViewById<RecyclerView>(R.id.recycler_cooling_scan)
        fun states() = steps.rows().map { it.findViewById<TextView>(R.id.tv_scan_state).text.toString() }
        assertEquals(listOf("待优化", "待优化", "待优化", "待优化"), states())
        // Right after the click the button is disabled, which keeps a second scan from starting
        // while this one runs.
        start.performClick()
        assertFalse(start.isEnabled)
        // At 500 ms only the first of the four rows is done. Another 1500 ms, 2000 ms in all,
        // finishes every row and enables the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("已完成", "待优化", "待优化", "待优化"), states())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(listOf("已完成", "已完成", "已完成", "已完成"), states())
        assertTrue(start.isEnabled)

        main.findViewById<LinearLayout>(R.id.ll_cooling_protect).performClick()
        // The protection row starts SkyProtectActivity directly, not for a result.
        assertEquals(SkyProtectActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
