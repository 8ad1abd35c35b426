/*
 * Holds discussion texts in memory, newest first, and serves them in pages of PAGE_SIZE as
 * Messages on the given handler. Each item carries the total count and the LIST_TYPE label.
 * loadDiscuss adds a text taken from a dialog and re-sends page 0, so the receiver must treat page
 * 0 as a fresh list.
 */
package com.calvonia.lecture.helper

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.widget.EditText
import com.calvonia.lecture.model.DiscussMsgList
import com.calvonia.lecture.model.LectureInfoModel
import com.util.log.LogUtils

/**
 * Keeps the lecture's discussions and hands them to the page a page at a time, as a Message on
 * the page's handler: arg1 the page, arg2 1 while another page follows, obj the page's items.
 */
class DiscussPresenter(private val activity: Activity,
                       private val lectureInfo: LectureInfoModel,
                       private val handler: Handler) {

    private val discussions = ArrayList<String>()

    fun isSelf(): Boolean = lectureInfo.is_self

    fun loadPage(page: Int) {
        // Example: with 23 discussions, page 1 gives items 10 to 19 and hasMore is true because 23
        // > 20; page 2 gives items 20 to 22 and hasMore is false because 23 > 30 fails. A page
        // past the end is empty.
        val items = discussions.drop(page * PAGE_SIZE).take(PAGE_SIZE)
                .map { DiscussMsgList(LIST_TYPE, discussions.size, it) }
        val hasMore = discussions.size > (page + 1) * PAGE_SIZE
        // Posting instead of calling delivers the page on the handler's thread after this method
        // returns.
        handler.obtainMessage(MSG_DISCUSS_PAGE, page, if (hasMore) 1 else 0, items).sendToTarget()
    }

    /** Opens an editor; a non-empty text becomes the newest discussion. */
    fun loadDiscuss(source: String) {
        LogUtils.info("DiscussPresenter", "add discussion from $source")
        val input = EditText(activity)
        AlertDialog.Builder(activity)
                .setTitle("发表学习心得")
                .setView(input)
                .setPositiveButton("发送") { _, _ ->
                    val text = input.text.toString().trim()
                    if (text.isNotEmpty()) {
                        // Inserting at index 0 keeps the newest first, and re-sending page 0 puts
                        // the new entry at the top of a list that starts paging again.
                        discussions.add(0, text)
                        loadPage(0)
                    }
                }
                .setNegativeButton("取消", null)
                .show()
    }

    companion object {
        const val MSG_DISCUSS_PAGE = 1
        const val PAGE_SIZE = 10
        const val LIST_TYPE = "全部心得"
    }
}
