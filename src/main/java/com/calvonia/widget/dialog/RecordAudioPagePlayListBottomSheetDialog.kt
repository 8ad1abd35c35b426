/*
 * Shows a bottom sheet listing a lecture's playlist, highlights the current lecture and keeps the
 * list scrolled to it. The init block takes the current lecture id and builds the dialog once,
 * creating the adapter and finding the count and list views. show, hide, updateLectures and
 * highlightLecture then work on those stored views. Item clicks from the adapter are forwarded to
 * whatever listener was set through setOnItemClickListener.
 */
package com.calvonia.widget.dialog

import android.app.Activity
import android.support.design.widget.BottomSheetDialog
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calvonia.R
import com.calvonia.base.decoration.DefaultItemDecoration
import com.calvonia.base.decoration.SimpleItemDecoration
import com.calvonia.base.model.BaseLectureModel
import com.calvonia.cache.activity.DownloadChannelListActivity
import com.calvonia.lecture.adapter.RecordPagePlayListAdapter
import com.calvonia.lecture.model.LectureInfoModel
import com.calvonia.tools.RecyclerViewUtils

/**
 * 播放列表 bottom sheet
 */
class RecordAudioPagePlayListBottomSheetDialog(context: Activity,
                                               list: List<BaseLectureModel>,
                                               private val lectureInfo: LectureInfoModel) : BaseQuickAdapter.OnItemClickListener {
    private val activity: Activity = context
    private var lectures: List<BaseLectureModel> = list
    /**
     * -1 is used when the lecture has no id, and it is also the scroll target when no item is
     * selected.
     */
    private var lectureId: Int = -1
    private val bottomSheetDialog: BottomSheetDialog?
    private var itemClickListener: BaseQuickAdapter.OnItemClickListener? = null
    /**
     * These nullable fields are declared with their null initializers above the init block. Kotlin
     * runs them first, so createDialog's assignments stick; moving them below init would reset
     * them to null.
     */
    private var adapter: RecordPagePlayListAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var lectureCountView: TextView? = null

    fun getLectureId(): Int {
        return lectureId
    }

    /**
     * The adapter is notified in full after the selection changes, then the list scrolls to the
     * selected position or -1 when none is found.
     */
    private fun highlightLecture(lectureId: Int) {
        this.lectureId = lectureId
        adapter?.run {
            this.setSelectedId(this@RecordAudioPagePlayListBottomSheetDialog.lectureId)
            notifyDataSetChanged()
        }
        recyclerView?.run {
            RecyclerViewUtils.scrollToPosition(this, this@RecordAudioPagePlayListBottomSheetDialog.adapter?.getSelectedPosition() ?: -1)
        }
    }

    init {
        // lectureId must be set before createDialog, which passes it to the new adapter as the
        // selected id.
        lectureId = lectureInfo.lecture?.id ?: -1
        bottomSheetDialog = createDialog()
    }

    open class DiffCallBack : DiffUtil.Callback() {

        private lateinit var oldList: List<BaseLectureModel>
        private lateinit var newList: List<BaseLectureModel>

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Rows are matched by lecture id. areContentsTheSame always returns true, so only
         * insertions, removals and moves are reported, never content changes.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return true
        }

    }

    private fun createDialog(): BottomSheetDialog {

        val sheetDialog = BottomSheetDialog(activity, R.style.transparent_video_bottom_dialog_fragment_style)
        val dialogView: View = LayoutInflater.from(activity).inflate(R.layout.dialog_global_player_play_list, null)

        lectureCountView = dialogView.findViewById<TextView>(R.id.tv_lectures_count).apply {
            text = context.resources.getString(R.string.global_playerlecture_count, lectures.size)
        }

        dialogView.findViewById<View>(R.id.tv_go_cache).run {
            // The cache entry is shown only when the channel id is not -1 and at least one lecture
            // is audio or video.
            visibility = if (lectureInfo.channel.id != -1 && !hasNoAudioOrVideo()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            if (lectureInfo.channel?.id != null && !hasNoAudioOrVideo()) {
                setOnClickListener {
                    DownloadChannelListActivity.start(context, lectureInfo.channel.id.toString(), lectureInfo.liveroom.id.toString())
                }
            }
        }

        hide()
        recyclerView = dialogView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            addItemDecoration(SimpleItemDecoration.create(context, DefaultItemDecoration()))
            adapter = RecordPagePlayListAdapter(lectures, lectureInfo).let {
                it.setSelectedId(lectureId)
                it.setOnItemClickListener(this@RecordAudioPagePlayListBottomSheetDialog)
                this@RecordAudioPagePlayListBottomSheetDialog.adapter = it
                it
            }

            // The scroll is posted so it runs after the RecyclerView has been attached and laid
            // out with the adapter.
            post(object : Runnable {
                override fun run() {
                    recyclerView?.run {
                        RecyclerViewUtils.scrollToPosition(this, this@RecordAudioPagePlayListBottomSheetDialog.adapter?.getSelectedPosition() ?: -1)
                    }
                }
            })
        }

        dialogView.findViewById<View>(R.id.cancel).setOnClickListener {
            this@RecordAudioPagePlayListBottomSheetDialog.hide()
        }
        sheetDialog.setContentView(dialogView)
        return sheetDialog
    }

    /**
     * Returns true for an empty list, which hides the cache entry.
     */
    private fun hasNoAudioOrVideo(): Boolean {
        for (lecture in lectures) {
            if ("audio" == lecture.lecture_mode || "video" == lecture.lecture_mode) {
                return false
            }
        }
        return true
    }

    fun show() {
        bottomSheetDialog?.run {
            // The list is scrolled to the selected lecture before each show, so reopening the
            // sheet returns to the current item.
            if (!isShowing) {
                recyclerView?.run {
                    RecyclerViewUtils.scrollToPosition(this, this@RecordAudioPagePlayListBottomSheetDialog.adapter?.getSelectedPosition() ?: -1)
                }
                show()
            }

        }
    }

    fun hide() {
        bottomSheetDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }


    /**
     * Clicks are forwarded unchanged. With no listener set, they are dropped and no selection
     * change happens here.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        itemClickListener?.onItemClick(adapter, view, position)
    }

    fun setOnItemClickListener(listener: BaseQuickAdapter.OnItemClickListener?) {
        itemClickListener = listener
    }

    fun updateLectures(lectureId: Int, newList: List<BaseLectureModel>) {
        // An empty list is ignored, so the sheet keeps its previous lectures, selection and count.
        if (newList.isEmpty()) {
            return
        }

        adapter?.run {
            setNewData(newList)
        }
        // The highlight runs after the new data is set, so the selected position is looked up in
        // the new list.
        highlightLecture(lectureId)

        lectureCountView?.apply {
            text = activity.resources.getString(R.string.global_playerlecture_count, newList.size)
        }
    }

}
