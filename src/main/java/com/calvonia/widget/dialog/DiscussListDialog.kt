/*
 * Shows a bottom sheet listing discussion entries through a DiscussMainAdapter. A header names the
 * type and count of the entry at the top of the list. The sheet, its views and the adapter are
 * built once in createDialog while the object is constructed, and show, dismiss, refresh,
 * updateItemState and handleMessage then work on that shared adapter and header. Scrolling to the
 * end asks the adapter for more data, and each change of the first visible position rewrites the
 * header. The add-discussion entry points wired here all go through openAddDiscuss, which hands
 * off to the presenter and closes the sheet.
 */
package com.calvonia.widget.dialog

import android.content.Context
import android.os.Message
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calvonia.R
import com.calvonia.utils.ViewUtils
import com.calvonia.lecture.adapter.DiscussMainAdapter
import com.calvonia.lecture.helper.DiscussPresenter
import com.calvonia.lecture.helper.LectureCountHelper

class DiscussListDialog(private val mContext: Context, private var mPresenter: DiscussPresenter, val countView: TextView?) {

    private var countTv: TextView? = null
    private var lectureCountText: TextView? = null
    private var adapter: DiscussMainAdapter? = null
    private var listLayout: View? = null
    /**
     * This must stay declared after the view and adapter fields. Property initializers run in
     * order, so if it came earlier, their null initializers would overwrite what createDialog has
     * just stored.
     */
    private val dialog: BottomSheetDialog? = createDialog()


    fun show() {
        if (dialog != null && dialog.isShowing.not()) dialog.show()
    }


    fun dismiss() {
        if (dialog != null && dialog.isShowing) dialog.dismiss()
    }

    fun refresh() {
        adapter?.clearData()
    }

    fun updateItemState(position: Int, isExpand: Boolean) {
        adapter?.updateItemState(position, isExpand)
    }

    /**
     * The adapter applies the message first, and then the header is synced from item 0. For
     * example, an item with type T and count 4 sets the title to T and the count text to "(4)".
     */
    fun handleMessage(message: Message) {
        adapter?.handleMessage(message)
        listLayout.let {
            adapter?.also { adapter ->
                val msgList = adapter.getItem(0)
                if (msgList != null) {
                    lectureCountText?.text = msgList.type
                    countTv?.text = "(" + msgList.count + ")"
                    countTv?.tag = msgList.type
                }
            }
        }
        // An empty adapter overrides the block above: the title falls back to the default, the
        // count text is cleared and the tag becomes the string "null".
        adapter?.also { adapter ->
            if (adapter.data?.size == 0) {
                lectureCountText?.text = LectureCountHelper.defaultTitle()
                countTv?.text = ""
                countTv?.tag = "null"
            }
        }
    }

    private fun createDialog(): BottomSheetDialog {
        val dialog = BottomSheetDialog(mContext, R.style.transparent_page_bottom_dialog_fragment_style)
        val root = LayoutInflater.from(mContext).inflate(R.layout.dialog_lecture_discuss, null)
        this.listLayout = root.findViewById(R.id.lecture_list_layout)
        this.lectureCountText = root.findViewById(R.id.lecture_count)
        this.countTv = root.findViewById(R.id.tv_count)

        lectureCountText?.text = LectureCountHelper.defaultTitle()
        val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = DiscussMainAdapter(ArrayList(), mPresenter)
        val emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_view, null)
        // The empty view's extra link opens the add flow, and like the add layout below it is
        // hidden when the presenter reports isSelf.
        if (null != emptyView) {
            emptyView.findViewById<TextView>(R.id.message).text =
                    "还没有学员发表学习心得"
            emptyView.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.icon_new_recorde_empty)
            val addDiscuss = emptyView.findViewById<TextView>(R.id.message_2)
            addDiscuss.setOnClickListener { openAddDiscuss() }
            ViewUtils.setVisible(addDiscuss, !mPresenter.isSelf())
        }
        adapter.emptyView = emptyView

        this.adapter = adapter
        // The callback mirrors the adapter's count onto the external countView: a nonzero count
        // such as 3 shows "3" and makes the view visible, while zero hides it. Nothing is bound if
        // the tv_count view is missing.
        countTv?.let {
            adapter.bindCount(lectureCountText, it, fun(count: Int) {
                if (count != 0) {
                    if (this.countView?.visibility == View.GONE) {
                        this.countView?.visibility = View.VISIBLE
                    }
                    this.countView?.text = count.toString()
                } else {
                    if (this.countView?.visibility == View.VISIBLE) {
                        this.countView?.visibility = View.GONE
                    }
                }
            })
        }

        val addDiscussLayout = root.findViewById<View>(R.id.ll_add_discuss)
        addDiscussLayout.setOnClickListener {
            openAddDiscuss()
        }
        ViewUtils.setVisible(addDiscussLayout, !mPresenter.isSelf())

        root.findViewById<View>(R.id.tv_add_discuss).setOnClickListener { openAddDiscuss() }

        recyclerView.adapter = adapter


        // Keeps the header in step with scrolling and triggers paging.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var firstVisibleItem: Int = 0
            private var lastPosition = -1
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast assumes the RecyclerView uses a LinearLayoutManager; with any other
                // layout manager this line throws.
                firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // A positive argument checks downward scrolling, so once the list cannot move
                // further down, the adapter is asked to load more.
                if (!recyclerView.canScrollVertically(300)) {
                    adapter.loadMore()
                }
                // lastPosition starts at -1, so the first scroll always updates the header. After
                // that, the header changes only when a different item reaches the top.
                if (lastPosition != firstVisibleItem) {
                    lastPosition = firstVisibleItem
                    adapter.also { adapter ->
                        val msgList = adapter.getItem(firstVisibleItem)
                        if (msgList != null) {
                            lectureCountText?.text = msgList.type
                            countTv?.text = "(" + msgList.count + ")"
                            countTv?.tag = msgList.type
                        }
                    }
                }
            }
        })

        val close = root.findViewById<View>(R.id.close)
        close.setOnClickListener { dismiss() }

        dialog.setContentView(root)
        return dialog
    }

    /**
     * Shared by the add-discussion buttons: the presenter receives the source "list", and then the
     * sheet is closed.
     */
    private fun openAddDiscuss() {
        mPresenter.loadDiscuss(source = "list")
        dismiss()
    }
}
