/*
 * Hosts four tab fragments in one container and switches between them with hide and show, so each
 * fragment keeps its state once it has been created. initViews creates the note list, shows it
 * through selectDefaultTab and then wires the four tab rows. Each select method builds one
 * transaction: it hides every fragment created so far, resets all tab visuals, adds its own
 * fragment on first use or shows it otherwise, highlights its own tab and commits. The selected
 * flag on each tab's LinearLayout records which tab is current and stops a tab from being selected
 * twice. Back presses must come twice within two seconds to finish the activity, and activity
 * results are passed on to the wardrobe tab.
 */
package com.gm.memo.hearthappy.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyActivity
import com.gm.memo.hearthappy.ui.huoshan.page.FunctionalDisplayFragment
import com.gm.memo.hearthappy.ui.note.note.ZSBNoteListFragment
import com.gm.memo.hearthappy.ui.phonecool.WCPhoneCoolingFragment
import com.gm.memo.hearthappy.ui.wardrobe.WardrobeFragment
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent

class MainActivity : BaseSkyActivity() {
    /**
     * Each tab fragment is created when its tab is first chosen and then kept for the activity's
     * life; null means it has not been added yet, which hideAllFragments and the select methods
     * test.
     */
    private var noteListFragment: ZSBNoteListFragment? = null
    private var functionalFragment: FunctionalDisplayFragment? = null
    private var coolingFragment: WCPhoneCoolingFragment? = null
    private var wardrobeFragment: WardrobeFragment? = null
    /**
     * Time in milliseconds of the back press that showed the exit toast; it is 0 until then, so
     * the first press always shows the toast.
     */
    private var lastBackPressTime: Long = 0

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews(savedInstanceState: Bundle?) {
        // The note list is created here, not on the first tap, because selectDefaultTab shows it
        // at once; selectOneTab then finds it non-null and takes its show branch.
        if (noteListFragment == null) {
            noteListFragment = ZSBNoteListFragment()
        }
        selectDefaultTab()

        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener { selectOneTab(it) }
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener { selectTwoTab(it) }
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener { selectFourTab(it) }
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener { selectThreeTab(it) }
    }

    private fun selectDefaultTab() {
        val immersionBar = ImmersionBar.with(this, false)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()
        val fragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Replacing clears the container of the tab fragments that a recreated activity gets back
        // from its saved state, so only this first fragment is shown and none is added twice.
        transaction.replace(R.id.fragment_container, noteListFragment!!).commit()
        // Highlights tab one by hand, the same way selectOneTab would, so a later tap on tab one
        // is ignored by its isSelected guard.
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.main_tab_selected))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_note_on)
        findViewById<LinearLayout>(R.id.ll_one).setSelected(true)
    }

    /**
     * Puts all four tabs back to the normal colour, the off icon and the unselected flag; each
     * select method calls this before marking its own tab, so only one tab ends up highlighted.
     */
    private fun resetTabs() {
        findViewById<LinearLayout>(R.id.ll_one).setSelected(false)
        findViewById<LinearLayout>(R.id.ll_two).setSelected(false)
        findViewById<LinearLayout>(R.id.ll_three).setSelected(false)
        findViewById<LinearLayout>(R.id.ll_four).setSelected(false)

        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.main_tab_normal))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.main_tab_normal))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.main_tab_normal))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.main_tab_normal))

        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_note_off)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_wardrobe_off)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_comic_off)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_cool_off)
    }

    private fun selectOneTab(view: View) {
        // Tapping the current tab returns before any transaction starts, so its fragment is not
        // hidden and shown again.
        if (findViewById<LinearLayout>(R.id.ll_one).isSelected) return
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Hiding here, in the same transaction as the add or show below, means only the chosen
        // fragment is visible once commit runs.
        hideAllFragments(transaction)
        resetTabs()
        // This is the only tab switch that reports an analytics event through MobclickAgent.
        MobclickAgent.onEvent(this, "home")
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        if (noteListFragment == null) {
            noteListFragment = ZSBNoteListFragment()
            // Add and show are alternatives, because adding a fragment that is already added makes
            // FragmentManager throw; the null check records whether it has been added.
            transaction.add(R.id.fragment_container, noteListFragment!!)
        } else {
            transaction.show(noteListFragment!!)
        }
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.main_tab_selected))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_note_on)
        findViewById<LinearLayout>(R.id.ll_one).setSelected(true)
        // commit schedules the transaction to run later, while the tab visuals above change at
        // once.
        transaction.commit()
    }

    private fun selectTwoTab(view: View) {
        if (findViewById<LinearLayout>(R.id.ll_two).isSelected) return
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabs()
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        // The wardrobe fragment exists only after its tab has been opened once, and
        // onActivityResult forwards results only to an existing instance.
        if (wardrobeFragment == null) {
            wardrobeFragment = WardrobeFragment()
            transaction.add(R.id.fragment_container, wardrobeFragment!!)
        } else {
            transaction.show(wardrobeFragment!!)
        }
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.main_tab_selected))
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_wardrobe_on)
        findViewById<LinearLayout>(R.id.ll_two).setSelected(true)
        transaction.commit()
    }

    private fun selectThreeTab(view: View) {
        if (findViewById<LinearLayout>(R.id.ll_three).isSelected) return
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabs()

        ImmersionBar.with(this).statusBarDarkFont(true).init()
        if (functionalFragment == null) {
            functionalFragment = FunctionalDisplayFragment()
            transaction.add(R.id.fragment_container, functionalFragment!!)
        } else {
            transaction.show(functionalFragment!!)
        }
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.main_tab_selected))
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_comic_on)
        findViewById<LinearLayout>(R.id.ll_three).setSelected(true)
        transaction.commit()
    }

    private fun selectFourTab(view: View) {
        if (findViewById<LinearLayout>(R.id.ll_four).isSelected) return
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabs()
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        if (coolingFragment == null) {
            coolingFragment = WCPhoneCoolingFragment()
            transaction.add(R.id.fragment_container, coolingFragment!!)
        } else {
            transaction.show(coolingFragment!!)
        }
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.main_tab_selected))
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_cool_on)
        findViewById<LinearLayout>(R.id.ll_four).setSelected(true)
        transaction.commit()
    }

    /**
     * Hides every fragment created so far and skips the null ones; the hide on the fragment about
     * to be chosen is undone by the show that follows in the same transaction.
     */
    private fun hideAllFragments(transaction: FragmentTransaction) {
        if (noteListFragment != null) transaction.hide(noteListFragment!!)
        if (coolingFragment != null) transaction.hide(coolingFragment!!)
        if (functionalFragment != null) transaction.hide(functionalFragment!!)
        if (wardrobeFragment != null) transaction.hide(wardrobeFragment!!)
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: a first press at time t is more than 2000 ms after 0, so it shows the toast and
        // stores t. A press at t+1500 then finishes the activity, but a press at t+2500 shows the
        // toast again and stores the new time.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }


    // Results of what checkPermission starts from this activity (1001: all-files access) go on to
    // the wardrobe tab, which opens the picture chooser.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Nothing is forwarded when the wardrobe tab has never been opened.
        wardrobeFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Empty, yet initPage in the base class still calls it after initViews.
     */
    override fun initData() {}
    /**
     * Only delegates: BaseSkyActivity.onCreate does the theme, layout and initViews setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
