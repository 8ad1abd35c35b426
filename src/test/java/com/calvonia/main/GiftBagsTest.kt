/*
 * Checks the gift bags page shown by MainActivity: what one or two bags display, paging with the
 * arrows and by scrolling, the countdown to midnight, and claiming each bag only once. Rx
 * computation work runs on a TestScheduler, so timers move only when a test advances them.
 * Robolectric's paused main looper is drained with idle after each step that posts work.
 */
package com.calvonia.main

import android.content.Context
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calvonia.R
import com.calvonia.idle
import com.calvonia.launch
import com.calvonia.lecture
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GiftBagsTest {

    /**
     * Replaces the computation scheduler in every test, so timers never run on real time.
     */
    private val clock = TestScheduler()

    @Before
    fun useTestClock() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun resetClock() {
        // Restores the default schedulers so that later tests get real ones.
        RxJavaPlugins.reset()
    }

    private fun twoBags(): MainActivity {
        // The path is resolved against the working directory, so tests must run from the module
        // root for the first cover to load; the second bag has an empty cover url.
        val cover = File("src/main/res/drawable/icon_bg_bags_1.png").absoluteFile
        return launch("""{"can_receive":[{"money":"99","lecture":${lecture(1, popular = 25000, cover = cover.toURI().toString())}},
            {"money":"19.9","lecture":${lecture(2, popular = 321)}}]}""")
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.background() = shadowOf(findViewById<ImageView>(R.id.iv_bg).drawable).createdFromResId

    @Test
    fun twoBagsShowTheFirstWithArrowsAndTheTwoBagBackground() {
        val activity = twoBags()
        val list = activity.findViewById<RecyclerView>(R.id.iRecyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        assertNotNull(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.iv_cover).drawable)
        assertEquals("频道1", activity.text(R.id.tv_title))
        assertEquals("副标题1", activity.text(R.id.tv_sub_title))
        // A popularity of 25000 is expected as 2.5万, while 9999 in the next test is shown
        // unchanged.
        assertEquals("2.5万人气", activity.text(R.id.tv_hot))
        val money = activity.findViewById<TextView>(R.id.money).text as Spanned
        // The price is shown as ¥ and the amount padded with spaces, with one strikethrough span
        // across it.
        assertEquals(" ¥99 ", money.toString())
        assertEquals(1, money.getSpans(0, money.length, StrikethroughSpan::class.java).size)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.next_bags).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pre_bags).visibility)
        // The background resource follows the bag count: icon_bg_bags_1 for two bags,
        // icon_bg_bags_no_yinying for one.
        assertEquals(R.drawable.icon_bg_bags_1, activity.background())
    }

    @Test
    fun oneBagKeepsTheArrowsHiddenAndShowsAPlainPopularity() {
        val activity = launch("""{"can_receive":[{"money":"5","lecture":${lecture(3, popular = 9999)}}]}""")
        assertEquals("9999人气", activity.text(R.id.tv_hot))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.next_bags).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pre_bags).visibility)
        assertEquals(R.drawable.icon_bg_bags_no_yinying, activity.background())
    }

    @Test
    fun noBagsExtraShowsNoBags() {
        val activity = launch()
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.iRecyclerView).adapter!!.itemCount)
        assertEquals("", activity.text(R.id.tv_title))
    }

    @Test
    fun pagingWrapsAroundBothWays() {
        val activity = twoBags()
        // Two bags wrap around: next from the last bag returns to the first, and previous from the
        // first goes to the last.
        activity.findViewById<View>(R.id.next_bags).performClick()
        assertEquals("频道2", activity.text(R.id.tv_title))
        assertEquals("副标题2", activity.text(R.id.tv_sub_title))
        assertEquals("321人气", activity.text(R.id.tv_hot))
        assertEquals(" ¥19.9 ", activity.text(R.id.money))
        activity.findViewById<View>(R.id.next_bags).performClick()
        assertEquals("频道1", activity.text(R.id.tv_title))
        activity.findViewById<View>(R.id.pre_bags).performClick()
        assertEquals("频道2", activity.text(R.id.tv_title))
    }

    @Test
    fun countdownShowsTheTimeToMidnightAndTicks() {
        val activity = launch()
        // triggerActions runs actions already due without moving the clock; idle then runs what
        // they posted to the main looper.
        clock.triggerActions()
        idle()
        val shown = listOf(R.id.tv_time_before_date, R.id.tv_time_before_hour, R.id.tv_time_before_min).map { activity.text(it) }
        shown.forEach { assertTrue(it, it.matches(Regex("\\d\\d"))) }
        val now = Calendar.getInstance()
        // Seconds left today. Example: at 23:58:30, left is 86400 − 86310 = 90, so the three
        // fields should read 00, 01 and 30.
        val left = 86400 - (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND))
        val seconds = shown[0].toInt() * 3600 + shown[1].toInt() * 60 + shown[2].toInt()
        // The range allows a few seconds between the page's reading of the clock and the test's.
        assertTrue("$shown against $left s", seconds in left - 3..left)
        // Advancing the test clock by one second must take exactly one second off the shown time.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
        val next = listOf(R.id.tv_time_before_date, R.id.tv_time_before_hour, R.id.tv_time_before_min).map { activity.text(it).toInt() }
        assertEquals(seconds - 1, next[0] * 3600 + next[1] * 60 + next[2])
    }

    @Test
    fun coverButtonAndListClaimTheBagShownOnce() {
        val activity = twoBags()
        // bags_cover and iv_get_bags both claim the bag on show, lecture 1, so the second click is
        // refused.
        activity.findViewById<View>(R.id.bags_cover).performClick()
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.iv_get_bags).performClick()
        assertEquals("您已领取过该礼包", ShadowToast.getTextOfLatestToast())
        // After paging to bag 2, tapping its cover in the list claims lecture 2, which is stored
        // under its own key.
        activity.findViewById<View>(R.id.next_bags).performClick()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.iRecyclerView)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_cover).performClick()
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun swipingToAnotherCardShowsAndClaimsThatBag() {
        val activity = twoBags()
        activity.findViewById<RecyclerView>(R.id.iRecyclerView).smoothScrollToPosition(1)
        // idleFor moves the looper clock on two seconds, so the smooth scroll and its settling
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("频道2", activity.text(R.id.tv_title))
        assertEquals(" ¥19.9 ", activity.text(R.id.money))
        activity.findViewById<View>(R.id.iv_get_bags).performClick()
        val claimed = activity.getSharedPreferences("gift_bags", Context.MODE_PRIVATE)
        // Only lecture 2's key exists, which shows that scrolling changed the bag the button
        // claims; Robolectric starts each test with empty preferences.
        assertEquals(setOf("received_2"), claimed.all.keys)
    }
}
