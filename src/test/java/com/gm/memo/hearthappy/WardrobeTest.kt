/*
 * Drives the wardrobe screens through Robolectric as a user would: each test seeds WardrobeStore
 * or the picture list, opens MainActivity on its wardrobe tab, clicks views and dialog buttons,
 * then checks what the grid and lists show and what WardrobeStore holds. When a screen starts
 * another activity, the test takes the started intent from the activity's shadow and builds the
 * next activity from that intent. This chains the main, chooser, add and camera screens by hand.
 * Seeding with group always happens before wardrobeTab. After a save on another screen, the main
 * controller is paused and resumed before its grid is read.
 */
package com.gm.memo.hearthappy

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.core.common.ui.wardrobe.WardrobeStore
import com.gm.memo.hearthappy.ui.MainActivity
import com.gm.memo.hearthappy.ui.wardrobe.AddWardrobeActivity
import com.gm.memo.hearthappy.ui.wardrobe.ChoosePictureQTBaseActivity
import com.gm.memo.hearthappy.ui.wardrobe.TakeCamWMActivity
import com.gm.memo.hearthappy.ui.wardrobe.WardrobeBean
import java.io.File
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WardrobeTest {
    @get:Rule
    val app = AppRule()

    /**
     * Kept in the same order as indicators, so a button's index is the index of the one indicator
     * that should be visible after clicking it. The position also matches the category number
     * given to group: category 1 items appear under the second button.
     */
    private val categoryButtons = listOf(
        R.id.fl_wardrobe_shangyi, R.id.fl_wardrobe_xiazhuang, R.id.fl_wardrobe_taozhuang,
        R.id.fl_wardrobe_waitao, R.id.fl_wardrobe_peishi, R.id.fl_wardrobe_xiezi
    )
    private val indicators = listOf(
        R.id.iv_wardrobe_shangyi, R.id.iv_wardrobe_xiazhuang, R.id.iv_wardrobe_taozhuang,
        R.id.iv_wardrobe_waitao, R.id.iv_wardrobe_peishi, R.id.iv_wardrobe_xiezi
    )

    /**
     * Saves one sub-category group, a WardrobeBean with id sub, holding one child bean per (id,
     * path) pair with the same category and parentCategory set. Example: group(0, 1, 2 to
     * "/b.png", 3 to "/c.png") stores sub 1 of category 0 with items 2 and 3.
     */
    private fun group(category: Int, sub: Int, vararg items: Pair<Int, String>) {
        val group = WardrobeBean(sub, "", "", category)
        items.forEach { (id, path) -> group.items.add(WardrobeBean(id, "", path, category).apply { parentCategory = category }) }
        WardrobeStore.saveItem(group)
    }

    /**
     * Runs MainActivity through its full setup, clicks ll_two to reach the wardrobe tab, and waits
     * until the sub-category list can be found, so callers never look it up too early. It returns
     * the controller so tests can drive lifecycle steps later.
     */
    private fun wardrobeTab(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<LinearLayout>(R.id.ll_two).performClick()
        waitUntil { controller.get().findViewById<View>(R.id.recycler_wardrobe_left) != null }
        return controller
    }

    /**
     * The grid is found as the first child of ll_wardrobe_group, not by its own id, so the cast
     * fails if that container ever holds something else first.
     */
    private fun MainActivity.grid() = findViewById<LinearLayout>(R.id.ll_wardrobe_group).getChildAt(0) as RecyclerView

    /**
     * The number of rows rows() yields for the grid, which the tests compare with the number of
     * seeded items in the current selection.
     */
    private fun MainActivity.shown() = grid().rows().size

    /**
     * Sub-category labels in display order, read from each row's tv_wardrobe_left_name.
     */
    private fun MainActivity.subCategories() = findViewById<RecyclerView>(R.id.recycler_wardrobe_left).rows()
        .map { it.findViewById<TextView>(R.id.tv_wardrobe_left_name).text.toString() }

    @Test
    fun eachCategoryShowsItsIndicatorSubCategoriesAndItems() {
        // Category 0 gets sub 0 with item 1 and sub 1 with items 2 and 3, and category 1 gets one
        // item. So 全部 shows 1 + 2 = 3 for category 0 and 1 for category 1.
        group(0, 0, 1 to "/a.png")
        group(0, 1, 2 to "/b.png", 3 to "/c.png")
        group(1, 0, 4 to "/d.png")
        val main = wardrobeTab().get()
        // The tab opens on category 0 with 全部 first. It lists every sub-category, including ones
        // with no seeded items, and shows all 3 items of the category.
        assertEquals(listOf("全部", "短袖", "长袖", "卫衣", "毛衣", "秋衣", "其他"), main.subCategories())
        assertEquals(3, main.shown())

        // After each click exactly one indicator may be visible: the one at the same position as
        // the clicked button.
        for ((index, button) in categoryButtons.withIndex()) {
            main.findViewById<FrameLayout>(button).performClick()
            indicators.forEachIndexed { i, id ->
                assertEquals(i == index, main.findViewById<ImageView>(id).visibility == View.VISIBLE)
            }
        }
        main.findViewById<FrameLayout>(R.id.fl_wardrobe_xiazhuang).performClick()
        assertEquals(listOf("全部", "短下装", "长裤", "长裙", "棉裤", "其他"), main.subCategories())
        assertEquals(1, main.shown())

        main.findViewById<FrameLayout>(R.id.fl_wardrobe_shangyi).performClick()
        // Row 0 is 全部, so row 2 is sub 1 (长袖), which holds items 2 and 3. Clicking row 0 again
        // brings back all 3.
        main.findViewById<RecyclerView>(R.id.recycler_wardrobe_left).rows()[2].performClick()
        assertEquals(2, main.shown())
        main.findViewById<RecyclerView>(R.id.recycler_wardrobe_left).rows()[0].performClick()
        assertEquals(3, main.shown())

        // another category starts on its 全部 entry
        main.findViewById<RecyclerView>(R.id.recycler_wardrobe_left).rows()[2].performClick()
        // 长袖 was left selected in category 0, yet category 1 shows its single item, so the
        // sub-category choice does not carry over.
        main.findViewById<FrameLayout>(R.id.fl_wardrobe_xiazhuang).performClick()
        assertEquals(1, main.shown())
        val names = main.findViewById<RecyclerView>(R.id.recycler_wardrobe_left).rows().map { it.findViewById<TextView>(R.id.tv_wardrobe_left_name) }
        // Only the first two labels are checked: 全部 selected, 短下装 not.
        assertEquals(listOf(true, false), names.take(2).map { it.isSelected })
    }

    @Test
    fun addFromPicturesFilesThemUnderTheChosenGroup() {
        // Access is withheld first, so the import path must pass through the permission dialog and
        // a settings screen before the chooser starts.
        allowAllFilesAccess(false)
        val pictures = putPictures(3)
        val controller = wardrobeTab()
        val main = controller.get()
        main.findViewById<ImageView>(R.id.tv_wardrobe_right_add).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_wardrobe_enter_import).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_permission_confirm).performClick()
        // The confirm button starts a settings activity. Access is granted before its result
        // arrives, and the test expects the chooser to start even though that result is
        // RESULT_CANCELED.
        val settings = shadowOf(main).nextStartedActivity
        allowAllFilesAccess()
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null)
        val chooserIntent = shadowOf(main).nextStartedActivity
        assertEquals(ChoosePictureQTBaseActivity::class.java.name, chooserIntent.component!!.className)

        val chooser = Robolectric.buildActivity(ChoosePictureQTBaseActivity::class.java, chooserIntent).setup().get()
        val tiles = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list).rows()
        // 4 rows for 3 pictures (and 52 for 51 in the next test), so row 0 is not a picture and
        // picture tiles start at index 1.
        assertEquals(4, tiles.size)
        tiles[1].performClick()
        tiles[3].performClick()
        chooser.findViewById<TextView>(R.id.choose_picture_complete).performClick()
        // The add screen's intent is not there right after the click, so the test waits for a
        // started activity before taking it.
        waitUntil { shadowOf(chooser).peekNextStartedActivity() != null }
        val addIntent = shadowOf(chooser).nextStartedActivity
        // Tile 1 gives pictures[2] and tile 3 gives pictures[0]: the tiles list the pictures in
        // the reverse of the order putPictures returned them.
        assertEquals(listOf(pictures[2], pictures[0]), addIntent.getStringArrayListExtra("imageUriList"))

        val add = Robolectric.buildActivity(AddWardrobeActivity::class.java, addIntent).setup().get()
        add.findViewById<Spinner>(R.id.sp_add_wardrobe_category).setSelection(1)
        // Picking category 1 refills the sub spinner. Waiting for 短下装 to become the selection
        // ensures the refill is done before sub position 1 is picked.
        waitUntil { (add.findViewById<Spinner>(R.id.sp_add_wardrobe_sub).selectedItem as String) == "短下装" }
        add.findViewById<Spinner>(R.id.sp_add_wardrobe_sub).setSelection(1)
        add.findViewById<TextView>(R.id.tv_add_wardrobe_save).performClick()
        assertTrue(add.isFinishing)

        // The main screen is paused and resumed, as it would be when the add screen closes, before
        // its grid is read.
        controller.pause().resume()
        main.findViewById<FrameLayout>(R.id.fl_wardrobe_xiazhuang).performClick()
        // Row 2 here is sub 1 because row 0 is 全部. It matches spinner position 1, whose list
        // starts at 短下装 without a 全部 entry, and the store check expects id 1.
        main.findViewById<RecyclerView>(R.id.recycler_wardrobe_left).rows()[2].performClick()
        assertEquals(2, main.shown())
        // The store was empty before, so exactly one group must exist: category 1, id 1, with the
        // paths in the order the intent carried.
        val saved = WardrobeStore.loadWardrobe().single()
        assertEquals(1, saved.category)
        assertEquals(1, saved.id)
        assertEquals(listOf(pictures[2], pictures[0]), saved.items.map { it.path })
    }

    @Test
    fun chooserCountsTheStripAndLimitsToFifty() {
        allowAllFilesAccess()
        // 51 pictures, one more than the 50 the chooser accepts on completion.
        putPictures(51, "Screenshot_2024.06.05_")
        val controller = Robolectric.buildActivity(ChoosePictureQTBaseActivity::class.java).setup()
        val chooser = controller.get()
        val complete = chooser.findViewById<TextView>(R.id.choose_picture_complete)
        val count = chooser.findViewById<TextView>(R.id.choose_picture_selected_quantity)
        val strip = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
        val tiles = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list).rows()
        assertEquals(52, tiles.size)
        // With nothing ticked, the complete button starts disabled.
        assertFalse(complete.isEnabled)

        tiles[1].performClick()
        tiles[2].performClick()
        assertEquals("2", count.text.toString())
        assertTrue(complete.isEnabled)
        // back from the camera: the reloaded list keeps its ticks, and each load closes its cursor
        controller.pause().stop().restart().start().resume()
        assertTrue(MediaPictures.cursors.size == 2 && MediaPictures.cursors.all { it.isClosed })
        // Row 1 was ticked before the reload, so clicking it now unticks it and the count drops
        // from 2 to 1. This is how the kept tick is observed.
        chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list).rows()[1].performClick()
        assertEquals("1", count.text.toString())
        // Removing the only entry from the checked strip also unticks its picture: the count goes
        // to 0 and the strip is empty.
        strip.rows()[0].findViewById<View>(R.id.tv_checked_delete).performClick()
        assertEquals("0", count.text.toString())
        assertEquals(0, strip.adapter!!.itemCount)

        // drop(1) skips the non-picture row and ticks all 51 pictures. Rows are fetched again from
        // the view rather than reusing tiles taken before the reload.
        chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list).rows().drop(1).forEach { it.performClick() }
        assertEquals("51", count.text.toString())
        // Ticking past 50 is allowed, because the limit is applied only on complete, which shows
        // the toast instead of moving on.
        complete.performClick()
        assertEquals("图片不能超过50张", ShadowToast.getTextOfLatestToast())
        // The 1500 ms sleep leaves time for any delayed start before checking that no activity was
        // started.
        Thread.sleep(1500)
        assertEquals(null, shadowOf(chooser).peekNextStartedActivity())
    }

    @Test
    fun deleteAsksAndRemovesOnlyOnDelete() {
        // Items 1 and 2 sit in sub 0 and item 3 in sub 1, so the grid under 全部 shows 3.
        group(0, 0, 1 to "/a.png", 2 to "/b.png")
        group(0, 1, 3 to "/c.png")
        val main = wardrobeTab().get()
        assertEquals(3, main.shown())

        // Clicking a grid row opens the delete dialog. Cancel must leave all three items.
        main.grid().rows()[0].performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_delete_wardrobe_cancel).performClick()
        assertEquals(3, main.shown())

        main.grid().rows()[0].performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_delete_wardrobe_delete).performClick()
        // Delete on row 0 removes item 1 from both the grid and the store, leaving ids 2 and 3
        // across the groups.
        assertEquals(2, main.shown())
        val left = WardrobeStore.loadWardrobe().flatMap { it.items }.map { it.id }.sorted()
        assertEquals(listOf(2, 3), left)
    }

    @Test
    fun captureOpensTheCameraWithItsControls() {
        // With camera permission already granted, the capture entry is expected to start
        // TakeCamWMActivity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = wardrobeTab().get()
        main.findViewById<ImageView>(R.id.tv_wardrobe_right_add).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_wardrobe_enter_capture).performClick()
        val cameraIntent = shadowOf(main).nextStartedActivity
        assertEquals(TakeCamWMActivity::class.java.name, cameraIntent.component!!.className)

        val camera = Robolectric.buildActivity(TakeCamWMActivity::class.java, cameraIntent).setup().get()
        waitUntil { true }
        val flash = camera.findViewById<ImageView>(R.id.iv_light)
        // Drawables are compared through the resource id Robolectric records for them: the flash
        // starts off and one click turns it on.
        assertEquals(R.mipmap.flash_off, shadowOf(flash.drawable).createdFromResId)
        flash.performClick()
        assertEquals(R.mipmap.flash_on, shadowOf(flash.drawable).createdFromResId)
        camera.findViewById<ImageView>(R.id.tv_switch_camera).performClick()
        waitUntil { true }
        flash.performClick()
        // A click after the camera switch shows flash_off, so the flash was still on after the
        // switch.
        assertEquals(R.mipmap.flash_off, shadowOf(flash.drawable).createdFromResId)
    }

    @Test
    fun aSavedPhotoGoesOnToAddWardrobe() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val photo = File(putPictures(1)[0])
        val camera = Robolectric.buildActivity(TakeCamWMActivity::class.java).setup().get()
        // what onImageSaved hands on once CameraX saved a frame (Robolectric has no camera to give one)
        TakeCamWMActivity::class.java.getDeclaredMethod("processCapturedImage", Uri::class.java)
            .apply { isAccessible = true }.invoke(camera, Uri.fromFile(photo))
        // processCapturedImage is private, hence the reflection. It must start AddWardrobeActivity
        // with the file's plain path rather than the URI string, finish the camera screen, and
        // leave the file non-empty.
        val next = shadowOf(camera).nextStartedActivity
        assertEquals(AddWardrobeActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(photo.path), next.getStringArrayListExtra("imageUriList"))
        assertTrue(camera.isFinishing && photo.length() > 0)
    }
}
