/*
 * Shows a horizontal menu of text items in a popup with a triangle pointer aimed at an anchor.
 * Construction inflates the content, reads the pointer's start and top margins, routes item clicks
 * to the listener, and measures the content once to cache its width and height. showAnchored uses
 * those cached sizes to center the popup on the anchor, clamp it to the screen width and move the
 * pointer so it still points at the anchor. showAtPosition centers the popup on a given point
 * instead. The cached sizes reflect the items passed at construction.
 */
package com.calvonia.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.Keep
import android.support.v4.content.ContextCompat
import android.support.v4.view.MarginLayoutParamsCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonia.R
import com.calvonia.base.decoration.SimpleLineItemDecoration
import com.calvonia.utils.DimenUtils
import com.calvonia.widget.view.TriangleIndicatorView
import com.util.display.ScreenUtils
import com.util.log.LogUtils

class ItemTouchMenuPopupWindow(private val context: Context,
                               private var itemList: ArrayList<MenuItem>,
                               var clickListener: OnMenuItemClickListener?,
                               private var indicatorOnTop: Boolean) : PopupWindow() {

    interface OnMenuItemClickListener {
        fun onClick(item: MenuItem)
    }

    @Keep
    data class MenuItem(var title: String = "")

    /**
     * bottomAligned receives indicatorOnTop, so the 2dp title margin sits on the same side as the
     * pointer.
     */
    class MenuItemAdapter(itemList: ArrayList<MenuItem>,
                          private val bottomAligned: Boolean) :
            BaseQuickAdapter<MenuItem, BaseViewHolder>(R.layout.simple_text_view, itemList) {
        @SuppressLint("ClickableViewAccessibility")
        override fun convert(helper: BaseViewHolder, item: MenuItem?) {
            helper.setText(R.id.tv_title, item?.title)
            val mTvTitle = helper.itemView.findViewById<TextView>(R.id.tv_title)
            val lp = mTvTitle.layoutParams as FrameLayout.LayoutParams
            if (bottomAligned) {
                lp.setMargins(0, ScreenUtils.dpToPx(2.0f), 0, 0)
            } else {
                lp.setMargins(0, 0, 0, ScreenUtils.dpToPx(2.0f))
            }
            mTvTitle.layoutParams = lp
            // The listener returns false, so touches are not consumed and the adapter's item click
            // handling still runs.
            helper.itemView.setOnTouchListener { _, _ -> false }
        }
    }

    /**
     * The four sizes below are filled once by initContentView and used by both show methods to
     * position the popup and the pointer.
     */
    private var popupWidth: Int = 0
    private var indicatorTopMargin: Int = 0
    private var indicatorStartMargin: Int = 0
    private var popupHeight: Int = 0

    init {
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent))
        this.isOutsideTouchable = true
        this.isFocusable = false
        // With the pointer on top the popup appears below the anchor, so the bottom animation
        // style is used; the top style is used otherwise.
        this.animationStyle = if (indicatorOnTop) {
            R.style.PopUpWindowAnimationBottom
        } else {
            R.style.PopUpWindowAnimationTop
        }

        initContentView(itemList)
    }

    private fun initContentView(itemList: ArrayList<MenuItem>) {
        val contentView = View.inflate(context, R.layout.popupwindow_menu, null)
        // These margins offset the pointer inside the content, so both show methods subtract them
        // to place the pointer's center exactly.
        contentView.findViewById<TriangleIndicatorView>(R.id.ti_root).let { indicatorView ->
            indicatorStartMargin = (indicatorView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                MarginLayoutParamsCompat.getMarginStart(it)
            } ?: 0
            indicatorTopMargin = (indicatorView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        }
        contentView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            adapter = MenuItemAdapter(itemList, indicatorOnTop).apply {

                // The popup dismisses itself after the listener runs. A position whose data is not
                // a MenuItem is ignored and the popup stays open.
                setOnItemClickListener { adapter, _, position ->
                    (adapter.data[position] as? MenuItem)?.let { clickedModel ->
                        clickListener?.onClick(clickedModel)
                        dismiss()
                    }
                }
            }

            // This guard keeps the divider decoration from being added more than once to the same
            // RecyclerView.
            if (itemDecorationCount <= 0) {
                addItemDecoration(SimpleLineItemDecoration(0,
                        ContextCompat.getDrawable(context, R.drawable.simple_divider),
                        isFooterEnabled = false,
                        margin = SimpleLineItemDecoration.Margin(ScreenUtils.dpToPx(8f), -ScreenUtils.dpToPx(8f))))
            }
        }

        // The content is measured with no size limits so its natural size is known before the
        // popup is shown, since a PopupWindow does not lay out its content until then.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        popupHeight = contentView.measuredHeight
        popupWidth = contentView.measuredWidth
        this.contentView = contentView
    }

    @JvmOverloads
    fun showAnchored(parent: View?, anchorView: View, gravity: Int = Gravity.NO_GRAVITY, xOff: Int = 0, yOff: Int = 0, shouldAdjust: Boolean = true) {
        // With shouldAdjust false, the popup drops down from parent rather than anchorView, and
        // the pointer keeps its layout position.
        if (shouldAdjust) {
            val locationOnScreen = IntArray(2)
            anchorView.getLocationOnScreen(locationOnScreen)
            val anchorCenterX = locationOnScreen[0] + anchorView.width / 2

            // Example: anchor at x=300 with width 40 (center 320), popupWidth 200,
            // indicatorStartMargin 10 gives popupX = 320 - 10 - 100 = 210 and indicatorMargin =
            // 320 - 210 - 10 = 100.
            var popupX = anchorCenterX + xOff - indicatorStartMargin - popupWidth / 2
            // Right-edge example: screen width 1080, anchor center 1050, popupWidth 200, start
            // margin 10 gives popupX 940. Since 940 + 200 > 1080, popupX becomes 880 and the
            // pointer margin is 1050 - 880 - 10 = 160. Left-edge example: anchor center 60
            // satisfies 100 >= 60, so popupX becomes 0 and the pointer margin is 50.
            if (popupX + popupWidth > ScreenUtils.screenWidth) {
                //超出屏幕右边,以右边界为最大边界
                popupX = ScreenUtils.screenWidth - popupWidth
            } else if (popupWidth / 2 >= anchorCenterX) {
                //超出屏幕左边,以左边界为最大边界
                popupX = 0
            }
            //根据popupX来确定三角形指针在弹窗内的位置
            val indicatorMargin = anchorCenterX - popupX - indicatorStartMargin
            contentView.findViewById<TriangleIndicatorView>(R.id.ti_root)?.let {
                it.setIndicatorCenterX(indicatorMargin)
                it.setIndicatorGravity(if (indicatorOnTop) Gravity.TOP else Gravity.BOTTOM)
            }

            // Example y: an anchor top of 500 with yOff 0 and indicatorTopMargin 6 gives 494 when
            // the popup sits below the anchor. With popupHeight 80 it gives 414 when the popup
            // sits above.
            this.showAtLocation(parent, gravity,
                    popupX,
                    if (indicatorOnTop) {
                        locationOnScreen[1] + yOff - indicatorTopMargin
                    } else {
                        locationOnScreen[1] + yOff - indicatorTopMargin - popupHeight
                    })
            // The pointer view is invalidated so it redraws at the new center set before showing.
            contentView.invalidate()
        } else {
            this.showAsDropDown(parent, xOff, yOff, gravity)
        }
    }

    /**
     * Places the popup centered horizontally on xOff, with its bottom 15dp above yOff. The pointer
     * goes in the middle because the popup is not clamped to the screen.
     */
    fun showAtPosition(parent: View?, xOff: Int, yOff: Int) {
        contentView.findViewById<TriangleIndicatorView>(R.id.ti_root)?.let {
            it.setIndicatorCenterX(popupWidth / 2 - indicatorStartMargin)
            it.setIndicatorGravity(if (indicatorOnTop) Gravity.TOP else Gravity.BOTTOM)
        }
        LogUtils.log("ItemTouchMenuPopupWindow::showAtPosition", "x = $xOff, y =$yOff")
        this.showAtLocation(parent, Gravity.NO_GRAVITY, xOff - popupWidth / 2,
                yOff - popupHeight - DimenUtils.dp2px(15))
        contentView.invalidate()
    }

}
