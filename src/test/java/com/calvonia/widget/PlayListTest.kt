/*
 * Checks the main activity's two playlist sheets, one for video lectures and one for audio, each
 * launched with thirty lectures and lecture 25 as the current one. checkSheet runs the steps both
 * sheets share: the count, the highlight, the go-to-cache link and its intent, a pick, and cancel.
 * Each test then checks its sheet's own selection getter and how updateLectures changes the count.
 * The last test covers when the cache link is hidden.
 */
package com.calvonia.widget

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.calvonia.R
import com.calvonia.base.model.BaseLectureModel
import com.calvonia.cache.activity.DownloadChannelListActivity
import com.calvonia.idle
import com.calvonia.launch
import com.calvonia.lecture
import com.calvonia.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayListTest {

    /**
     * Ids run from 1 to 30 in a JSON array. Even ids are audio and odd ids video, so lecture 2 is
     * audio and lecture 3 is video.
     */
    private val lectures = (1..30).joinToString(",", "[", "]") { lecture(it, if (it % 2 == 0) "audio" else "video") }

    /**
     * Lecture 25 is current. The channel and liveroom ids come back as the cache intent's extras,
     * which the test expects as the strings 7 and 9.
     */
    private fun start(mode: String, channelId: Int = 7, list: String = lectures) =
            launch(lectureInfo = """{"lecture":{"id":25,"lecture_mode":"$mode"},"channel":{"id":$channelId},"liveroom":{"id":9}}""", lectures = list)

    private fun MainActivity.openSheet(): View {
        findViewById<View>(R.id.btn_play_list).performClick()
        idle()
        return ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)
    }

    /**
     * Null when no holder is bound at that position, so the !! in callers also asserts that the
     * row has been laid out.
     */
    private fun View.row(position: Int) = (this as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView

    private fun View.count() = rootView.findViewById<TextView>(R.id.tv_lectures_count).text.toString()

    /** Count, highlight and scroll, go-cache, a pick and cancel, as both sheets share them. */
    private fun checkSheet(activity: MainActivity): View {
        val list = activity.openSheet()
        assertEquals("共30节课", list.count())
        // Ids start at 1, so current lecture 25 sits at position 24 and must be highlighted.
        assertTrue(list.row(24)!!.isSelected)
        val goCache = list.rootView.findViewById<View>(R.id.tv_go_cache)
        assertEquals(View.VISIBLE, goCache.visibility)
        goCache.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DownloadChannelListActivity::class.java.name, started.component!!.className)
        assertEquals("7", started.getStringExtra(DownloadChannelListActivity.CHANNEL_ID))
        assertEquals("9", started.getStringExtra(DownloadChannelListActivity.LIVEROOM_ID))
        // Picking position 23, lecture 24, moves the highlight there and clears it from 24.
        list.row(23)!!.performClick()
        idle()
        assertTrue(list.row(23)!!.isSelected)
        assertFalse(list.row(24)!!.isSelected)
        list.rootView.findViewById<View>(R.id.cancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        return list
    }

    @Test
    fun videoSheetCountsHighlightsCachesPicksAndUpdates() {
        val activity = start("video")
        val list = checkSheet(activity)
        // The video sheet reports the pick by id: position 23 gives id 24.
        assertEquals(24, activity.videoPlayList.selectId)
        // An empty update is expected to leave the old count of 30 in place rather than clear the
        // sheet.
        activity.videoPlayList.updateLectures(mutableListOf())
        assertEquals("共30节课", list.count())
        activity.videoPlayList.updateLectures(mutableListOf(BaseLectureModel(1), BaseLectureModel(2)))
        assertEquals("共2节课", list.count())
    }

    @Test
    fun audioSheetCountsHighlightsCachesPicksAndUpdates() {
        val activity = start("audio")
        val list = checkSheet(activity)
        assertEquals(24, activity.audioPlayList.getLectureId())
        // The audio update takes a lecture id first. After a non-empty list, getLectureId reports
        // that id, 3, instead of the earlier pick.
        activity.audioPlayList.updateLectures(3, listOf())
        assertEquals("共30节课", list.count())
        activity.audioPlayList.updateLectures(3, listOf(BaseLectureModel(3), BaseLectureModel(4)))
        assertEquals("共2节课", list.count())
        assertEquals(3, activity.audioPlayList.getLectureId())
    }

    @Test
    fun goCacheHidesWithoutAChannelOrWithoutAudioAndVideo() {
        // A channel id of -1 hides the cache link. So does a list whose only lecture has the mode
        // default, which is neither audio nor video.
        assertEquals(View.GONE, start("video", channelId = -1).openSheet().rootView.findViewById<View>(R.id.tv_go_cache).visibility)
        val plain = start("audio", list = "[${lecture(1, "default")}]").openSheet()
        assertEquals(View.GONE, plain.rootView.findViewById<View>(R.id.tv_go_cache).visibility)
    }
}
