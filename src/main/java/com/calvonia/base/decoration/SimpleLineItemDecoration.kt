/*
 * Reserves space for a divider after list items and paints it there. getItemOffsets and onDraw
 * both ask hasLine, so space is made exactly where a line is drawn, and both use the same drawable
 * size: its intrinsic width across a horizontal list, its intrinsic height in any other
 * orientation.
 */
package com.calvonia.base.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws the drawable between items: a line after each item across a horizontal list (orientation
 * 0), under each item down a vertical one. Margin insets the line at its start and end; without
 * isFooterEnabled the last item gets none.
 */
class SimpleLineItemDecoration(private val orientation: Int,
                               private val drawable: Drawable?,
                               private val isFooterEnabled: Boolean = true,
                               private val margin: Margin = Margin(0, 0)) : RecyclerView.ItemDecoration() {

    /**
     * Pixels cut from the line's two ends: its top and bottom in a horizontal list, its left and
     * right in a vertical one.
     */
    class Margin(val start: Int, val end: Int)

    private fun hasLine(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        /**
         * A view being removed has NO_POSITION and gets no line. Without the footer, a three-item
         * list lines only positions 0 and 1; with no adapter the count is taken as 0, so no
         * position is lined.
         */
        return drawable != null && position != RecyclerView.NO_POSITION &&
                (isFooterEnabled || position < (parent.adapter?.itemCount ?: 0) - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!hasLine(view, parent)) return
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.right = drawable!!.intrinsicWidth
        } else {
            outRect.bottom = drawable!!.intrinsicHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasLine(child, parent)) continue
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // The line starts at the child's trailing edge and fills the offset that
                // getItemOffsets reserved for it.
                drawable!!.setBounds(child.right, child.top + margin.start,
                        child.right + drawable.intrinsicWidth, child.bottom - margin.end)
            } else {
                drawable!!.setBounds(child.left + margin.start, child.bottom,
                        child.right - margin.end, child.bottom + drawable.intrinsicHeight)
            }
            drawable.draw(c)
        }
    }
}
