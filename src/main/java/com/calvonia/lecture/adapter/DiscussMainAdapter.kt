/*
 * Lists discussions and pages through them with DiscussPresenter. loadMore asks the presenter for
 * the next page; that page's Message, once handed to handleMessage, fills the list, records the
 * next page and whether more exist, clears the loading flag and reports the total to the callback
 * that bindCount stored. Rows collapse long text behind a toggle and offer copying on a long
 * press.
 */
package com.calvonia.lecture.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Message
import android.widget.TextView
import com.calvonia.R
import com.calvonia.lecture.helper.DiscussPresenter
import com.calvonia.lecture.model.DiscussMsgList
import com.calvonia.utils.ViewUtils
import com.calvonia.widget.ItemTouchMenuPopupWindow
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DiscussMainAdapter(data: MutableList<DiscussMsgList>, private val presenter: DiscussPresenter) :
        BaseQuickAdapter<DiscussMsgList, BaseViewHolder>(R.layout.item_discuss, data) {

    /**
     * Paging state: handleMessage writes it and loadMore reads it; loading stops a second request
     * while one is in flight.
     */
    private var nextPage = 0
    private var hasMore = false
    private var loading = false
    private var onCount: ((Int) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: DiscussMsgList?) {
        item ?: return
        val content = helper.itemView.findViewById<TextView>(R.id.tv_content)
        content.text = item.content
        content.maxLines = if (item.isExpand) Int.MAX_VALUE else COLLAPSED_LINES
        val toggle = helper.itemView.findViewById<TextView>(R.id.tv_expand)
        // The toggle appears only for text longer than LONG_TEXT characters; the expand state
        // lives on the item, so it survives rebinding.
        ViewUtils.setVisible(toggle, item.content.length > LONG_TEXT)
        toggle.text = if (item.isExpand) "收起" else "全文"
        // adapterPosition is read when the click happens, so the toggle still reaches the right
        // row if rows moved after binding.
        toggle.setOnClickListener { updateItemState(helper.adapterPosition, !item.isExpand) }
        helper.itemView.setOnLongClickListener { view ->
            val menu = arrayListOf(ItemTouchMenuPopupWindow.MenuItem("复制"))
            ItemTouchMenuPopupWindow(view.context, menu, object : ItemTouchMenuPopupWindow.OnMenuItemClickListener {
                override fun onClick(item: ItemTouchMenuPopupWindow.MenuItem) {
                    val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // maxLines only limits what is displayed, so the copy holds the full content
                    // even while the row is collapsed.
                    clipboard.setPrimaryClip(ClipData.newPlainText("discuss", content.text))
                }
            }, false).showAnchored(view, view)
            true
        }
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    fun updateItemState(position: Int, isExpand: Boolean) {
        getItem(position)?.isExpand = isExpand
        notifyItemChanged(position)
    }

    /** Takes a page from the presenter: the first replaces the list, later ones append. */
    @Suppress("UNCHECKED_CAST")
    fun handleMessage(message: Message) {
        val page = message.obj as List<DiscussMsgList>
        // arg1 is the page number: page 0 replaces the whole list, which is what a new discussion
        // relies on, because DiscussPresenter then re-sends page 0.
        if (message.arg1 == 0) {
            setNewData(page.toMutableList())
        } else {
            data.addAll(page)
            notifyDataSetChanged()
        }
        // Example: page 2 with arg2 1 sets nextPage to 3 and lets loadMore request it; arg2 0
        // stops further requests.
        nextPage = message.arg1 + 1
        hasMore = message.arg2 == 1
        loading = false
        // Every item carries the same total, so the first one gives it; an empty list reports 0.
        onCount?.invoke(data.firstOrNull()?.count ?: 0)
    }

    /** The header texts stay as the dialog sets them; onCount hears the total after each page. */
    fun bindCount(titleView: TextView?, countView: TextView, onCount: (Int) -> Unit) {
        this.onCount = onCount
    }

    fun loadMore() {
        if (hasMore && !loading) {
            loading = true
            presenter.loadPage(nextPage)
        }
    }

    companion object {
        private const val COLLAPSED_LINES = 3
        private const val LONG_TEXT = 80
    }
}
