/*
 * Supplies the discussion sheet's fixed default title text.
 */
package com.calvonia.lecture.helper

object LectureCountHelper {

    /** The discussion sheet's title while it has no discussions. */
    @JvmStatic
    fun defaultTitle(): String = "学习心得"
}
