/*
 * Shows the player's current lecture list in a bottom sheet, highlights the selected lecture and
 * forwards item clicks to a listener set from outside. The sheet, adapter and RecyclerView are
 * built once in the init block. selectId must already hold its initial value at that point, which
 * its earlier declaration ensures. Setting selectId later updates the adapter, redraws only while
 * the sheet is visible and scrolls to the new selection, while updateLectures swaps the data and
 * the count label. A cache entry opens the channel download list when the lecture has a channel
 * and the list holds audio or video.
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

class RecordPagePlayListBottomSheetDialog(
        private val context: Activity,
        private var list: List<BaseLectureModel>,//当前播放器音频列表
        private val lectureInfo: LectureInfoModel//当前lecture数据
) : BaseQuickAdapter.OnItemClickListener {
    /**
     * Holds the count label so updateLectures can rewrite it after creation.
     */
    private var countView: TextView? = null
    /**
     * Starts from the current lecture's id, or -1 when there is none. The initializer assigns the
     * field directly and does not run the setter below.
     */
    var selectId: Int = lectureInfo.lecture?.id ?: -1
        set(id) {
            field = id
            if (adapter != null) {
                adapter!!.setSelectedId(field)
                if (dialog != null && dialog!!.isShowing) {
                    //为显示弹窗的时候刷新, 优化避免不显示弹窗的时候也刷新
                    adapter!!.notifyDataSetChanged()
                }
            }

            // Scrolls whether or not the sheet is showing, so the selection is already in view the
            // next time it opens.
            recyclerView?.scrollToPosition(adapter?.getSelectedPosition() ?: -1)
        }
    private var itemClickListener: BaseQuickAdapter.OnItemClickListener? = null
    private val dialog: BottomSheetDialog?
    private var adapter: RecordPagePlayListAdapter? = null
    private var recyclerView: RecyclerView? = null

    init {
        dialog = createDialog()
    }

    fun show() {
        if (dialog != null && dialog!!.isShowing.not()) {
            // Scrolls before showing so the sheet opens at the selected lecture.
            recyclerView?.scrollToPosition(adapter?.getSelectedPosition() ?: -1)
            dialog!!.show()
        }
    }

    fun dismiss() {
        if (dialog != null && dialog!!.isShowing)
            dialog!!.dismiss()
    }

    private fun createDialog(): BottomSheetDialog {
        val dialog = BottomSheetDialog(context, R.style.transparent_video_bottom_dialog_fragment_style)
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_global_player_play_list, null)
        val tv_lectures_count = root.findViewById<TextView>(R.id.tv_lectures_count)
        tv_lectures_count.text = tv_lectures_count
                .context
                .resources
                .getString(R.string.global_playerlecture_count, list.size)

        countView = tv_lectures_count

        val tv_go_cache = root.findViewById<View>(R.id.tv_go_cache)
        // Elvis binds tighter than ==, so the entry is hidden when the channel or its id is null,
        // when the id is -1, or when no lecture is audio or video.
        tv_go_cache.visibility =
                if (lectureInfo.channel?.id ?: -1 == -1 || hasNoAudioOrVideo()) View.GONE else View.VISIBLE
        if (lectureInfo.channel?.id != null && hasNoAudioOrVideo().not()) {
            tv_go_cache.setOnClickListener {
                DownloadChannelListActivity.start(tv_go_cache.context, lectureInfo.channel.id.toString(), lectureInfo.liveroom.id.toString())
            }
        }
        dismiss()
        val recyclerView = root.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.addItemDecoration(SimpleItemDecoration.create(recyclerView.context, DefaultItemDecoration()))
        adapter = RecordPagePlayListAdapter(list, lectureInfo)
        adapter!!.setSelectedId(selectId)
        adapter!!.onItemClickListener = this
        recyclerView.adapter = adapter
        this@RecordPagePlayListBottomSheetDialog.recyclerView = recyclerView
        // Posted so the scroll runs after the RecyclerView has been laid out; it falls back to
        // position 0 when there is no adapter.
        recyclerView.post {
            recyclerView.scrollToPosition(adapter?.getSelectedPosition() ?: 0)
        }

        val cancel = root.findViewById<View>(R.id.cancel)
        cancel.setOnClickListener { dismiss() }

        dialog.setContentView(root)
        return dialog
    }


    /**
     * True when no item's lecture_mode is "audio" or "video", which includes an empty list.
     */
    private fun hasNoAudioOrVideo(): Boolean {
        return list.firstOrNull { it.lecture_mode == "audio" || it.lecture_mode == "video" } == null
    }

    /**
     * Forwards the adapter's click unchanged; clicks are dropped while no listener is set.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        if (itemClickListener != null) {
            itemClickListener!!.onItemClick(adapter, view, position)
        }
    }

    fun setOnItemClickListener(itemClickListener: BaseQuickAdapter.OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    fun updateLectures(newList: MutableList<out BaseLectureModel>) {
        // An empty list is ignored, so the old items and count stay on screen.
        if (newList.isEmpty()) return
        adapter?.setNewData(newList)
        countView?.text =
                context.resources.getString(R.string.global_playerlecture_count, newList.size)
    }


    /**
     * Matches items by id and reports every matched pair as having unchanged contents, so DiffUtil
     * would emit only moves, inserts and removals. Both lateinit lists must be assigned before
     * DiffUtil queries them, or the access throws.
     */
    open class DiffCallBack : DiffUtil.Callback() {
        private lateinit var oldList: List<BaseLectureModel>
        private lateinit var newList: List<BaseLectureModel>
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return true
        }

    }

}
