/*
 * Builds a divider from a DefaultItemDecoration's resources: a shape filled with its colour and as
 * tall as its height dimension, which SimpleLineItemDecoration draws under each item of a vertical
 * list, using its defaults.
 */
package com.calvonia.base.decoration

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/** A line under each item of a vertical list, as the given decoration describes. */
object SimpleItemDecoration {

    @JvmStatic
    fun create(context: Context, decoration: DefaultItemDecoration): RecyclerView.ItemDecoration {
        val line = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, decoration.colorRes))
            // Width 0 is enough, since a vertical line's bounds take the child's width; only the
            // height becomes each item's bottom offset and the line's thickness.
            setSize(0, context.resources.getDimensionPixelSize(decoration.heightRes))
        }
        return SimpleLineItemDecoration(LinearLayoutManager.VERTICAL, line)
    }
}
