/*
 * Full-width dialog that shows the pictures list in a two-column grid and lets the user pick at
 * most one picture. Each onResume builds a fresh adapter and binds it through setupAdapter, which
 * reapplies the selection held in selectedPositions and selectedIds. Tapping a picture toggles it
 * as the single selection, and the save button passes the chosen icon id to listener as a new
 * PictureBean. Assign pictures before the dialog resumes. Cancelling or destroying the dialog
 * empties both selection collections.
 */
package com.gm.memo.hearthappy.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gm.memo.hearthappy.R
import com.gm.memo.hearthappy.adapter.NotebookPictureAdapter
import com.gm.memo.hearthappy.bean.PictureBean
import device.id.ToastUtils
import device.id.ViewClickHelper

class NotebookPictureDialog : DialogFragment() {
    /**
     * Monitor that serializes dismiss calls.
     */
    private val lock = Any()

    private var mContext: Context? = null

    private  var adapter: NotebookPictureAdapter? = null

    var pictures: ArrayList<PictureBean> = arrayListOf()

    /**
     * Keys are the adapter positions of selected items; the map holds at most one entry because
     * every tap clears it first.
     */
    private val selectedPositions: MutableMap<Int, Boolean> = HashMap()

    /**
     * Icon ids that match selectedPositions; save reads only the first entry.
     */
    private val selectedIds: MutableList<Int> = ArrayList()


    /**
     * 处理Dialog的冲突异常，NPE
     */
    override fun dismiss() {
        // dismissAllowingStateLoss is used so a dismiss after the state is saved is still carried
        // out; any exception is caught and dropped.
        synchronized(lock) {
            try {
                super.dismissAllowingStateLoss()
            } catch (e: Exception) {

            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A cancelled dialog forgets its pick, so reopening it starts with nothing selected.
        selectedPositions.clear()
        selectedIds.clear()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog window is created.
        setStyle(
            STYLE_NO_TITLE,
            R.style.BottomDialog
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_notebook_picture_layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        selectedPositions.clear()
        selectedIds.clear()
    }


    /**
     * Receives the chosen picture on save; while it is null, save has no effect beyond the
     * empty-selection toast.
     */
    var listener: PictureSelectListener? = null

    override fun onResume() {
        super.onResume()
        val window: Window? = dialog?.window
        val dm = activity!!.resources.displayMetrics
        val params: WindowManager.LayoutParams = window!!.attributes
        // Stretch the window to the full screen width and let its height fit the content.
        params.width = (1 * dm.widthPixels)
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setAttributes(params)
        // A new adapter is built on every resume, so the list, the child click ids and the tap
        // handler are bound again each time.
        adapter = NotebookPictureAdapter()
        adapter?.addChildClickViewIds(R.id.iv_notebook_picture)
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook_picture).apply {
            adapter=this@NotebookPictureDialog.adapter
            layoutManager=GridLayoutManager(mContext,2,RecyclerView.VERTICAL,false)
        }
        if (!isHidden){
            setupAdapter()
        }
            //点击事件
        ViewClickHelper.bindClick(requireView().findViewById<RelativeLayout>(R.id.rl_dismiss), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                dismiss()
            }
        })
        ViewClickHelper.bindClick(requireView().findViewById<TextView>(R.id.tv_notebook_picture_save), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                // Only selectedIds[0] is sent; with nothing picked, a toast asks the user to
                // choose a picture.
                if (selectedIds.size > 0) {
                    listener?.onPictureSelected(PictureBean(selectedIds[0]))
                } else {
                    ToastUtils.show("请选择图片")
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setupAdapter(){
        adapter?.setList(pictures)
        // A new adapter shows the selection that the dialog still holds.
        selectedPositions.keys.forEach { adapter?.setSelected(it, true) }
        // Tapping the selected position clears everything; tapping any other position clears the
        // selection and then selects only that one. For example, tapping 2 and then 5 leaves only
        // 5 selected, and tapping 5 again leaves nothing.
        adapter?.setOnItemChildClickListener {adapter, view, position ->
           val currentPicture= adapter.data[position] as PictureBean
            when (view.id) {
                R.id.iv_notebook_picture -> {
                    if (selectedPositions.containsKey(position)){
                        selectedPositions.clear()
                        this@NotebookPictureDialog.adapter!!.clearSelected()
                        selectedIds.clear()
                        // Only the tapped cell changed, so a single-item refresh is enough.
                        adapter.notifyItemChanged(position)
                    }else{
                        selectedPositions.clear()
                        this@NotebookPictureDialog.adapter!!.clearSelected()
                        selectedIds.clear()
                        selectedPositions[position]=true
                        selectedIds.add(currentPicture.iconId)
                        this@NotebookPictureDialog.adapter!!.setSelected(position, true)
                        // A full refresh also redraws the previously highlighted cell as
                        // unselected.
                        adapter.notifyDataSetChanged()
                    }
                    // Save stays enabled only while a picture is selected.
                    requireView().findViewById<TextView>(R.id.tv_notebook_picture_save).isEnabled =
                        selectedIds.size > 0
                }
            }
        }
    }

    interface PictureSelectListener {
        fun onPictureSelected(bean: PictureBean)
    }
}
