/*
 * Draws a rounded box inset by triangleHeight at the top and the bottom, then a triangle from that
 * box's top or bottom edge out to the view's edge, so one view can point either up or down. The
 * setters only store a value and invalidate; onDraw rebuilds the box and the path from the current
 * size on every pass.
 */
package com.calvonia.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.calvonia.R

/**
 * A container that draws its box and, on its top or bottom edge, a triangle whose tip is at the
 * given centre x. Its vertical padding leaves room for the triangle on either edge.
 */
class TriangleIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.menu_background) }
    private val triangleHeight = resources.getDimensionPixelSize(R.dimen.menu_indicator_height)
    private val box = RectF()
    private val triangle = Path()
    private var centerX = 0
    private var gravity = Gravity.BOTTOM

    init {
        // FrameLayout skips onDraw by default, so drawing has to be switched on.
        setWillNotDraw(false)
        // Equal top and bottom padding keeps children out of both triangle bands whichever gravity
        // is set later; any vertical padding given in XML is replaced.
        setPadding(paddingLeft, triangleHeight, paddingRight, triangleHeight)
    }

    fun setIndicatorCenterX(x: Int) {
        centerX = x
        invalidate()
    }

    fun setIndicatorGravity(gravity: Int) {
        this.gravity = gravity
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = triangleHeight.toFloat()
        box.set(0f, triangleHeight.toFloat(), width.toFloat(), (height - triangleHeight).toFloat())
        canvas.drawRoundRect(box, radius, radius, paint)
        // Any gravity other than TOP draws at the bottom. Example: with triangleHeight 10, height
        // 100 and centerX 50, the base runs from (40,90) to (60,90) and the tip is at (50,100).
        val base = if (gravity == Gravity.TOP) box.top else box.bottom
        val tip = if (gravity == Gravity.TOP) 0f else height.toFloat()
        triangle.reset()
        triangle.moveTo(centerX - radius, base)
        triangle.lineTo(centerX + radius, base)
        triangle.lineTo(centerX.toFloat(), tip)
        triangle.close()
        canvas.drawPath(triangle, paint)
    }
}
