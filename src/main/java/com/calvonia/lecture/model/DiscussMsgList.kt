/*
 * Discussion row data; isExpand is view state that survives rebinding.
 */
package com.calvonia.lecture.model

/** One discussion: the list it belongs to (type), that list's count, and its text. */
class DiscussMsgList(val type: String, val count: Int, val content: String) {
    var isExpand: Boolean = false
}
