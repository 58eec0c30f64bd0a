/*
 * Checks how DeviceUtils.getUdid builds a device id and keeps it. With a usable ANDROID_ID, the id
 * is the prefix, then "2", then the name-based UUID of that ANDROID_ID with its dashes removed.
 * That id is kept in DeviceUtils.udid and also written under KEY_UDID in the "Utils" preferences,
 * and the stored copy outlives the in-memory one.
 */
package com.gm.memo.hearthappy

import android.provider.Settings
import device.id.DeviceUtils
import device.id.SpUtils
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {
    @get:Rule
    val app = AppRule()

    private val resolver = RuntimeEnvironment.getApplication().contentResolver

    @Before
    fun forgetTheCachedId() {
        // Clearing the in-memory id before each test makes getUdid go past its memory cache, so a
        // value left by an earlier test can't satisfy the assertions.
        DeviceUtils.udid = null
    }

    @Test
    fun idComesFromTheAndroidIdAndIsKept() {
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // nameUUIDFromBytes gives a 36-character string. Removing its four dashes leaves 32 hex
        // digits, so the expected id is "P2" plus 32 characters, 34 characters in all.
        val expected = "P2" + UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".toByteArray()).toString().replace("-", "")
        assertEquals(expected, DeviceUtils.getUdid("P", true))
        assertEquals(expected, DeviceUtils.getUdid("P", true))
        assertEquals(expected, SpUtils.of("Utils").getString("KEY_UDID", null))

        // a restart: nothing in memory, the stored id is taken even when the ANDROID_ID now differs
        DeviceUtils.udid = null
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "ffffffffffffffff")
        // With udid cleared and a different ANDROID_ID, the value stored earlier still wins, so
        // the id survives a change of ANDROID_ID.
        assertEquals(expected, DeviceUtils.getUdid("P", true))
    }

    @Test
    fun withoutAnAndroidIdTheIdIsRandom() {
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val first = DeviceUtils.getUdid("P", false)
        val second = DeviceUtils.getUdid("P", false)
        // For this ANDROID_ID and a false flag, the id is the prefix, "9" and 32 lowercase hex
        // digits. The second call must give a different value even though udid was not cleared, so
        // this path does not hand back the first result.
        assertTrue(first, first.matches(Regex("P9[0-9a-f]{32}")))
        assertNotEquals(first, second)
    }
}
