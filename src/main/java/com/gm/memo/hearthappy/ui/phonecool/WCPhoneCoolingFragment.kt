/*
 * Shows the battery temperature from the last battery broadcast and runs a staged cool-down over
 * the step list. The steps list is shared by reference with stepAdapter, so coolDown changes flags
 * in place and only notifies the adapter. Every delayed update goes through one main-thread
 * handler, and onDestroyView empties it so no step lands after the view is gone. The temperature
 * is read when data loads, when the tab is shown again and after the last step.
 */
package com.gm.memo.hearthappy.ui.phonecool

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.WCPhoneCpuScanBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.ui.base.BaseSkyFragment
import com.gm.memo.hearthappy.ui.mine.SkyProtectActivity
import device.id.ViewClickHelper

/**
 * Tab 4: the battery temperature the system reports, a cool-down that works through its steps one
 * by one, and the way to the protection page.
 */
class WCPhoneCoolingFragment : BaseSkyFragment() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Declared before stepAdapter because the adapter's initializer takes this same list, so both
     * work on the same WCPhoneCpuScanBean objects.
     */
    private val steps = mutableListOf(
        WCPhoneCpuScanBean("关闭后台高耗电应用", false),
        WCPhoneCpuScanBean("释放运行内存", false),
        WCPhoneCpuScanBean("降低CPU占用", false),
        WCPhoneCpuScanBean("优化充电发热", false)
    )
    private val stepAdapter = object : BaseQuickAdapter<WCPhoneCpuScanBean, BaseViewHolder>(R.layout.item_cooling_scan, steps) {
        override fun convert(holder: BaseViewHolder, item: WCPhoneCpuScanBean) {
            holder.setText(R.id.tv_scan_content, item.content)
            holder.getView<TextView>(R.id.tv_scan_state).apply {
                // isSelected mirrors the flag, so the label's selected state follows it.
                text = if (item.isComplete) "已完成" else "待优化"
                isSelected = item.isComplete
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_phone_cooling

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_cooling_scan).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = stepAdapter
        }
        ViewClickHelper.bindClick(requireView().findViewById(R.id.tv_cooling_start), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                coolDown()
            }
        })
        ViewClickHelper.bindClick(requireView().findViewById(R.id.ll_cooling_protect), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                startActivity(Intent(requireActivity(), SkyProtectActivity::class.java))
            }
        })
    }

    override fun initData() {
        showTemperature()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only a show/hide switch calls this; view is null before the view exists or after it is
        // destroyed, and there requireView would throw.
        if (!hidden && view != null) showTemperature()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every pending step; otherwise a post would call requireView on a destroyed view
        // and throw IllegalStateException.
        handler.removeCallbacksAndMessages(null)
    }

    /** EXTRA_TEMPERATURE is in tenths of a degree Celsius. */
    private fun showTemperature() {
        // A null receiver registers nothing and returns the current sticky battery intent, or null
        // if there is none.
        val battery = requireActivity().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Int.MIN_VALUE marks no reading, whether the intent or its extra is missing; a reading of
        // 365 shows as 36.5℃.
        val tenths = battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE) ?: Int.MIN_VALUE
        requireView().findViewById<TextView>(R.id.tv_cooling_temperature).text =
            if (tenths == Int.MIN_VALUE) "--℃" else "%.1f℃".format(tenths / 10f)
    }

    /** Marks the steps complete one after another, half a second apart. */
    private fun coolDown() {
        val start = requireView().findViewById<TextView>(R.id.tv_cooling_start)
        // Stays disabled until the last step, so a second tap can't post a second set of steps
        // over this one.
        start.isEnabled = false
        // Reset first so a repeat run starts from all pending.
        steps.forEach { it.isComplete = false }
        stepAdapter.notifyDataSetChanged()
        steps.forEachIndexed { index, step ->
            handler.postDelayed({
                step.isComplete = true
                stepAdapter.notifyItemChanged(index)
                if (index == steps.lastIndex) {
                    start.isEnabled = true
                    showTemperature()
                }
            }, 500L * (index + 1))
        }
    }
}
