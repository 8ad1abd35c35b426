package com.calvonia.base.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

/** A line under each item of a vertical list, drawn as the given decoration describes. */
class SimpleItemDecoration private constructor(context: Context, decoration: DefaultItemDecoration) :
        RecyclerView.ItemDecoration() {

    private val height = context.resources.getDimensionPixelSize(decoration.heightRes)
    private val paint = Paint().apply { color = ContextCompat.getColor(context, decoration.colorRes) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(),
                    (child.bottom + height).toFloat(), paint)
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context, decoration: DefaultItemDecoration): RecyclerView.ItemDecoration =
                SimpleItemDecoration(context, decoration)
    }
}
