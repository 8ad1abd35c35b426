/*
 * Checks the discussion sheet that the main activity's discuss button opens. It covers the empty
 * state, the add entries hidden on one's own lecture, posting through the editor dialog, paging,
 * expanding long text, and the long-press menu that copies an item. Each helper clicks and then
 * idles the main looper so posted work has run before the next lookup. After a post, the editor is
 * the latest dialog, so tests call openSheet again to read the refreshed sheet from a newer
 * dialog.
 */
package com.calvonia.widget

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.calvonia.R
import com.calvonia.idle
import com.calvonia.launch
import com.calvonia.main.MainActivity
import com.calvonia.widget.view.TriangleIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DiscussListTest {

    /**
     * Idling first lets the dialog show, so getLatestDialog returns the sheet rather than an
     * earlier dialog.
     */
    private fun MainActivity.openSheet(): View {
        findViewById<View>(R.id.btn_discuss).performClick()
        idle()
        return ShadowDialog.getLatestDialog().findViewById(R.id.lecture_list_layout)
    }

    /**
     * The add entry opens an alert dialog whose content view is an EditText, and its positive
     * button submits. The entry is found through rootView because it lies outside the list layout
     * that the receiver holds.
     */
    private fun View.add(text: String) {
        rootView.findViewById<View>(R.id.tv_add_discuss).performClick()
        idle()
        val editor = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(editor).view as EditText).setText(text)
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun View.list() = findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Searches the receiver's whole window by id, so header views beside the list can be read from
     * the list layout.
     */
    private fun View.text(id: Int) = rootView.findViewById<TextView>(id).text.toString()

    @Test
    fun emptySheetShowsItsMessageAndAddEntriesAndCloses() {
        val sheet = launch().openSheet()
        assertEquals("还没有学员发表学习心得", sheet.text(R.id.message))
        assertEquals(View.VISIBLE, sheet.rootView.findViewById<View>(R.id.message_2).visibility)
        assertEquals(View.VISIBLE, sheet.rootView.findViewById<View>(R.id.ll_add_discuss).visibility)
        // With no posts, the header shows this label; once posts exist it changes (see the later
        // test), and the count beside it is filled in.
        assertEquals("学习心得", sheet.text(R.id.lecture_count))
        sheet.rootView.findViewById<View>(R.id.close).performClick()
        // The close view dismisses the sheet's dialog rather than only hiding its content.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun ownLectureHidesBothAddEntries() {
        // A lecture whose info has is_self true is treated as the user's own, so neither way to
        // post is offered.
        val sheet = launch(lectureInfo = """{"is_self":true}""").openSheet()
        assertEquals(View.GONE, sheet.rootView.findViewById<View>(R.id.message_2).visibility)
        assertEquals(View.GONE, sheet.rootView.findViewById<View>(R.id.ll_add_discuss).visibility)
    }

    @Test
    fun addedDiscussionsFillListHeaderAndBadgeButAnEmptyTextAddsNothing() {
        val activity = launch()
        val sheet = activity.openSheet()
        // Text of spaces alone must add nothing: the badge stays gone, and after two real posts
        // the count is 2, not 3.
        sheet.add("   ")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_discuss_count).visibility)
        sheet.add("第一条")
        sheet.add("第二条")
        val sheetAgain = activity.openSheet()
        assertEquals(2, sheetAgain.list().adapter!!.itemCount)
        // The newest post comes first: the second post sits at row 0.
        assertEquals("第二条", sheetAgain.list().getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("全部心得", sheetAgain.text(R.id.lecture_count))
        assertEquals("(2)", sheetAgain.text(R.id.tv_count))
        val badge = activity.findViewById<TextView>(R.id.tv_discuss_count)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("2", badge.text.toString())
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        val activity = launch()
        val sheet = activity.openSheet()
        // Twelve posts against a page of ten. The reopened list holds 10, and reaching row 9, the
        // last of that page, loads the other 2 for 12.
        repeat(12) { sheet.add("心得 $it") }
        val list = activity.openSheet().list()
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollToPosition(9)
        idle()
        assertEquals(12, list.adapter!!.itemCount)
    }

    @Test
    fun longTextExpandsAndCollapses() {
        val activity = launch()
        // Two hundred characters is long enough to need the toggle, so the text starts clipped to
        // three lines.
        activity.openSheet().add("长".repeat(200))
        val item = activity.openSheet().list().getChildAt(0)
        val toggle = item.findViewById<TextView>(R.id.tv_expand)
        assertEquals(View.VISIBLE, toggle.visibility)
        assertEquals(3, item.findViewById<TextView>(R.id.tv_content).maxLines)
        toggle.performClick()
        idle()
        // The sheet is reopened before reading, so the expanded state must survive a new dialog
        // showing the same item.
        val expanded = activity.openSheet().list().getChildAt(0)
        assertEquals(Int.MAX_VALUE, expanded.findViewById<TextView>(R.id.tv_content).maxLines)
        expanded.findViewById<View>(R.id.tv_expand).performClick()
        idle()
        assertEquals(3, activity.openSheet().list().getChildAt(0).findViewById<TextView>(R.id.tv_content).maxLines)
    }

    @Test
    fun longPressMenuPointsAtTheItemAndCopiesItsText() {
        val activity = launch()
        activity.openSheet().add("要复制的心得")
        val item = activity.openSheet().list().getChildAt(0)
        item.performLongClick()
        idle()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(menu.isShowing)
        val indicator = menu.contentView.findViewById<TriangleIndicatorView>(R.id.ti_root)
        val location = IntArray(2).also { item.getLocationOnScreen(it) }
        // The item's horizontal centre on screen, less the popup window's x, gives the point under
        // the item within the menu. For example, an item at x 0 and width 480 with the window at x
        // 100 gives 240 - 100 = 140.
        val tipX = location[0] + item.width / 2 - (menu.contentView.rootView.layoutParams as WindowManager.LayoutParams).x
        val bitmap = Bitmap.createBitmap(indicator.width, indicator.height, Bitmap.Config.ARGB_8888)
        indicator.draw(Canvas(bitmap))
        // Half the bottom padding up from the bottom edge falls inside the padding band, where the
        // test expects the pointing triangle to be drawn.
        val triangleY = indicator.height - indicator.paddingBottom / 2
        // Shifting the pixel right by 24 leaves its alpha byte. The tip column must be painted,
        // while a point two paddings to its left must be transparent, so the triangle sits under
        // the item's centre and not elsewhere.
        assertNotEquals(0, bitmap.getPixel(tipX, triangleY) ushr 24)
        assertEquals(0, bitmap.getPixel(tipX - indicator.paddingBottom * 2, triangleY) ushr 24)
        // The first menu row copies the item's text to the clipboard and closes the menu.
        menu.contentView.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("要复制的心得", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertFalse(menu.isShowing)
    }

    @Test
    fun menuAtATouchPointOrUnadjustedSitsWhereAsked() {
        val anchor = launch().findViewById<View>(R.id.btn_discuss)
        // Built directly with a one-item menu, so the popup's placement can be checked apart from
        // the list.
        val menu = ItemTouchMenuPopupWindow(anchor.context, arrayListOf(ItemTouchMenuPopupWindow.MenuItem("复制")), null, false)
        // Asked to show at x 200, the triangle's tip must land at 200 in window coordinates, less
        // the window's own x.
        menu.showAtPosition(anchor, 200, 300)
        idle()
        val indicator = menu.contentView.findViewById<TriangleIndicatorView>(R.id.ti_root)
        val bitmap = Bitmap.createBitmap(indicator.width, indicator.height, Bitmap.Config.ARGB_8888)
        indicator.draw(Canvas(bitmap))
        val tipX = 200 - (menu.contentView.rootView.layoutParams as WindowManager.LayoutParams).x
        assertNotEquals(0, bitmap.getPixel(tipX, indicator.height - indicator.paddingBottom / 2) ushr 24)
        menu.dismiss()
        // With shouldAdjust false, the window's x must be exactly the anchor's x in its window
        // plus the 40 offset, with no shift to keep it on screen.
        menu.showAnchored(anchor, anchor, xOff = 40, shouldAdjust = false)
        val location = IntArray(2).also { anchor.getLocationInWindow(it) }
        assertEquals(location[0] + 40, (menu.contentView.rootView.layoutParams as WindowManager.LayoutParams).x)
    }
}
