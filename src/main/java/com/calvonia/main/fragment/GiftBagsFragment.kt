/*
 * Shows a swipeable list of claimable gift bags parsed from a JSON argument. It also shows the
 * current bag's channel name, subtitle, popularity and struck-through price, a countdown to local
 * midnight and a pulsing claim button. onCreate parses the model, onCreateView builds and sizes
 * the views from the screen dimensions, and bindModel fills the adapter and binds index 0. The
 * field currentPosition is the shared index: the arrows, the swipe-settle listener and
 * bindPosition set it, and receiveGift reads it to pick the bag to claim. The pulse animator and
 * the countdown subscription start in initView and are stopped in onDestroyView.
 */
package com.calvonia.main.fragment

import android.animation.ValueAnimator
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.calvonia.R
import com.calvonia.utils.ViewUtils
import com.calvonia.utils.DimenUtils
import com.calvonia.base.fragment.BaseFragment
import com.calvonia.base.util.FromUtils
import com.calvonia.lecture.activity.LectureDetailActivity
import com.calvonia.lecture.activity.RecordLectureDetailActivity
import com.calvonia.main.adapter.GiftImageAdapter
import com.calvonia.main.model.BagsModel
import com.calvonia.main.model.BagsModel.CanReceiveBean
import com.calvonia.main.utils.GiftBagsHelper
import com.util.ViewClickObservable
import com.util.log.LogUtils
import com.util.display.ScreenUtils
import com.util.common.TimeUtils
import com.util.toast.ToastUtils
import com.util.string.GsonKit
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit

/**
 * View references stay null until onCreateView calls initView, so the handlers and binding methods
 * below assume the view has been built.
 */
class GiftBagsFragment : BaseFragment() {

    private var recyclerView: RecyclerView? = null
    private var channelName: TextView? = null
    private var channelSubtitle: TextView? = null
    private var hotText: TextView? = null
    private var getBagsButton: ImageView? = null
    private var moneyText: TextView? = null
    private var minuteText: TextView? = null
    private var dayText: TextView? = null
    private var hourText: TextView? = null
    private var nextButton: ImageView? = null
    private var prevButton: ImageView? = null
    private var backgroundImage: ImageView? = null
    private var coverImage: ImageView? = null

    private var imageAdapter: GiftImageAdapter? = null
    /**
     * Bags in the same order as the cover URLs handed to imageAdapter, so an adapter position is
     * also an index into this list.
     */
    private var canReceiveList: List<CanReceiveBean>? = null
    private var bagsModel: BagsModel? = null
    private var timerDisposable: Disposable? = null
    private var pulseAnimator: ValueAnimator? = null

    private var timeGroup: Group? = null

    /**
     * Index of the bag on screen; receiveGift, openLecture and bindPosition check it with
     * isInvalidIndex before indexing canReceiveList.
     */
    private var currentPosition: Int = 0
    private val bagsInfoKey = "GiftBagsInfo"
    private var bagsJson: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bagsJson = it.getString(bagsInfoKey)
            // The arguments must carry a string under bagsInfoKey, as newInstance puts there, or
            // the non-null assertion throws; the model parsed here is bound when the view is
            // created.
            bagsModel = GsonKit.jsonToBean(bagsJson!!, BagsModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gift_bags, container, false)
        initView(view)
        bindModel(bagsModel)
        return view
    }

    private fun initView(view: View?) {
        // Card height is the screen height less 50, 25 and 56 dp, and every size below is a fixed
        // fraction of it; a 1000 px card gives a button about 103 px tall and a card top gap of
        // about 43 px.
        val cardHeight = ScreenUtils.screenHeight - DimenUtils.dp2px(50) - DimenUtils.dp2px(25) - DimenUtils.dp2px(56)
        val buttonWidth: Float = ScreenUtils.screenWidth * 0.712f
        val buttonHeight: Float = cardHeight * 0.103235744f
        val adaptCardTopGap: Float = cardHeight * 0.0431433f
        val adaptButtonTopGap: Float = cardHeight * 0.046224963f
        val adaptButtonBottomGap: Float = cardHeight * 0.03081664f
        val adaptTimeCountdownTopGap: Float = cardHeight * 0.027734976f
        val adaptTimeCountdownBottomGap: Float = cardHeight * 0.009244992f
        if (view != null) {
            recyclerView = (view.findViewById<RecyclerView>(R.id.iRecyclerView))?.apply {
                val manager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                layoutManager = manager
                imageAdapter = GiftImageAdapter(arrayListOf())
                imageAdapter?.setOnItemChildClickListener { _, _, _ ->
                    receiveGift()
                }
                adapter = imageAdapter
                addOnScrollListener(object: RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Only the card at currentPosition drives the resize; once it leaves the
                        // layout, findViewByPosition returns null and nothing changes.
                        val view = manager.findViewByPosition(currentPosition)
                        if (null != view) {
                            // progress is the distance of the card's right edge from the screen's
                            // right edge, in card widths, and alpha is its absolute value; a 400
                            // px card whose right edge is 100 px left of the screen edge gives
                            // progress -0.25 and alpha 0.25.
                            val progress: Float = (view.right - ScreenUtils.screenWidth) / view.width.toFloat()
                            val alpha = if (progress > 0) progress else -progress
                            getBagsButton?.apply {
                                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                                    // As alpha grows the button loses up to adaptButtonTopGap in
                                    // height, its width follows at a 920:264 ratio, and its top
                                    // margin grows; with a 1000 px card and alpha 0.5 the height
                                    // is 103.2 - 23.1 = 80, the width about 279 and the margin 61.
                                    height = (buttonHeight - adaptButtonTopGap * alpha).toInt()
                                    width = ((buttonHeight - adaptButtonTopGap * alpha) / (264 / 920.toFloat())).toInt()
                                    setMargins(0, (adaptButtonTopGap + adaptButtonBottomGap * alpha).toInt(), 0, 0)
                                }
                            }
                            // Each padding drops by up to a third of its gap as alpha nears 1,
                            // tightening the text block while a swipe is under way.
                            timeGroup?.setPadding(0, (adaptCardTopGap -adaptCardTopGap / 3 * alpha).toInt(), 0, 0)
                            channelName?.setPadding(0, (adaptButtonBottomGap - adaptButtonBottomGap / 3 * alpha).toInt(), 0, 0)
                            channelSubtitle?.setPadding(0, (adaptTimeCountdownBottomGap - adaptTimeCountdownBottomGap / 3 * alpha).toInt(), 0, 0)
                        }
                    }

                    // A swipe ends when the list settles, so the card it stops on becomes the
                    // current one, as the arrows make it.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // This gives NO_POSITION while no card is fully visible, so only a settled
                        // scroll with a whole card on screen rebinds.
                        val position = manager.findFirstCompletelyVisibleItemPosition()
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && position != RecyclerView.NO_POSITION) {
                            bindPosition(position)
                        }
                    }
                })
                //对齐方式的处理
                PagerSnapHelper().attachToRecyclerView(this)
                //拿到控件，修改宽高
                val layoutParam = layoutParams as ConstraintLayout.LayoutParams
                // The list takes 0.2342 of the card height and keeps a 270:152 width-to-height
                // ratio, so a 1000 px card gives a list 234 px tall and 416 px wide.
                val listHeight = cardHeight * 0.2342
                layoutParam.height = listHeight.toInt()
                layoutParam.setMargins(0, adaptButtonTopGap.toInt(), 0, 0)
                layoutParam.width = (listHeight * 270 / 152).toInt()
                layoutParams = layoutParam
            }
            dayText = view.findViewById(R.id.tv_time_before_date)
            hourText = (view.findViewById<TextView>(R.id.tv_time_before_hour))?.apply {
                val layoutParam = layoutParams as ConstraintLayout.LayoutParams
                layoutParam.setMargins(0, (cardHeight * 0.0369).toInt(), 0, 0)
                layoutParams = layoutParam
            }
            minuteText = view.findViewById(R.id.tv_time_before_min)
            getBagsButton = view.findViewById<ImageView>(R.id.iv_get_bags).apply {
                val layoutParam = layoutParams as ConstraintLayout.LayoutParams
                layoutParam.setMargins(0, adaptTimeCountdownTopGap.toInt(), 0, 0)
                layoutParam.height = buttonHeight.toInt()
                layoutParam.width = buttonWidth.toInt()
                layoutParams = layoutParam
            }
            channelName = (view.findViewById<TextView>(R.id.tv_title))?.apply {
                val layoutParam = layoutParams as ConstraintLayout.LayoutParams
                layoutParam.setMargins(0, adaptButtonBottomGap.toInt(), 0, 0)
                layoutParams = layoutParam
            }
            channelSubtitle = (view.findViewById<TextView>(R.id.tv_sub_title))?.apply {
                val layoutParam = layoutParams as ConstraintLayout.LayoutParams
                layoutParam.setMargins(0, adaptTimeCountdownBottomGap.toInt(), 0, 0)
                layoutParams = layoutParam
            }
            hotText = view.findViewById(R.id.tv_hot)
            nextButton = view.findViewById(R.id.next_bags)
            prevButton = view.findViewById(R.id.pre_bags)

            coverImage = view.findViewById<ImageView>(R.id.bags_cover).apply {
                val layoutParam = layoutParams as ConstraintLayout.LayoutParams
                // Cover and background are square, with sides taken from the card height.
                layoutParam.height = (cardHeight * 0.5269).toInt()
                layoutParam.setMargins(0, adaptCardTopGap.toInt(), 0, 0)
                layoutParam.width = layoutParam.height
                layoutParams = layoutParam
            }
            backgroundImage = view.findViewById<ImageView>(R.id.iv_bg).apply {
                val layoutParam = layoutParams as ConstraintLayout.LayoutParams
                layoutParam.height = (cardHeight * 0.5285).toInt()
                layoutParam.setMargins(0, adaptTimeCountdownTopGap.toInt(), 0, 0)
                layoutParam.width = layoutParam.height
                layoutParams = layoutParam
            }
            timeGroup = view.findViewById(R.id.time_layout)
            moneyText = (view.findViewById<TextView>(R.id.money))?.apply {
                val layoutParam = layoutParams as ConstraintLayout.LayoutParams
                layoutParam.setMargins(0, 0, 0, adaptButtonBottomGap.toInt())
                layoutParams = layoutParam
            }

            nextButton?.setOnClickListener {
                switchPage(true)
            }
            prevButton?.setOnClickListener {
                switchPage(false)
            }

            // throttleFirst passes the first tap and drops further taps for 1200 ms, so a quick
            // double tap on the cover or the button calls receiveGift once.
            ViewClickObservable(coverImage).throttleFirst(1200L, TimeUnit.MILLISECONDS).subscribe(Consumer<View> { receiveGift() })
            ViewClickObservable(getBagsButton).throttleFirst(1200L, TimeUnit.MILLISECONDS).subscribe(Consumer<View> { receiveGift() })
            startPulseAnimation()
            startCountdown()
        }
    }

    /**
     * Claims the bag at currentPosition through GiftBagsHelper. It does nothing when the fragment
     * has no activity, when the list is null or when the index is past the end of the list.
     */
    private fun receiveGift() {
        activity?.let {
            if (isInvalidIndex(currentPosition)) {
                return
            }
            val bag = canReceiveList?.get(currentPosition) ?: return
            GiftBagsHelper.receive(it, bag) {
            }
        }
    }

    /**
     * Moves one card forward or back and wraps at both ends: with 3 cards, next from index 2 goes
     * to 0 and previous from 0 goes to 2. imageAdapter must already exist, so this only works
     * after initView.
     */
    private fun switchPage(next: Boolean) {
        if (next) {
            if (currentPosition < (imageAdapter!!.itemCount - 1)) {
                recyclerView?.scrollToPosition(currentPosition + 1)
                currentPosition += 1
            } else {
                recyclerView?.scrollToPosition(0)
                currentPosition = 0
            }
        } else {
            if (currentPosition == 0) {
                recyclerView?.scrollToPosition(imageAdapter!!.itemCount - 1)
                currentPosition = imageAdapter!!.itemCount - 1
            } else {
                recyclerView?.scrollToPosition(currentPosition - 1)
                currentPosition -= 1
            }
        }
        // Refreshes the texts for the new index, since scrollToPosition alone only moves the list.
        bindPosition(currentPosition)
        LogUtils.info("GiftBagsFragment", "currentPosition = $currentPosition")
    }

    private fun startPulseAnimation() {
        // The scale runs from 1.1 to 1.0 in 750 ms and REVERSE brings it back, so the button and
        // the price pulse together without end.
        val animator = ValueAnimator.ofFloat(1.1f, 1.0f)

        animator.addUpdateListener { valueAnimator ->
            val scale = valueAnimator.animatedValue as Float
            getBagsButton?.scaleX = scale
            getBagsButton?.scaleY = scale
            moneyText?.scaleX = scale
            moneyText?.scaleY = scale
        }
        animator.duration = 750
        animator.interpolator = LinearInterpolator()
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.REVERSE
        animator.start()
        pulseAnimator = animator
    }

    private fun startCountdown() {
        val seconds = secondsToMidnight()
        // Disposing any running countdown first keeps a second call from leaving two timers
        // writing to the same text views.
        if (timerDisposable != null && !timerDisposable!!.isDisposed) {
            timerDisposable?.dispose()
        }
        timeGroup?.let { ViewUtils.setVisible(it, true) }
        // interval emits 0, 1, 2 and on, one per second, and take(1 + seconds) stops after the
        // tick equal to seconds, so the last update shows zero; with seconds 3 the updates are
        // 3000, 2000, 1000 and 0 ms, then completion hides the time group.
        timerDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take(1L + seconds)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(Action {
                    timeGroup?.let { ViewUtils.setVisible(it, false) }
                })
                .subscribe({
                    updateCountdown((seconds - it) * 1000)
                }, { })
    }

    /**
     * Splits the remaining milliseconds into hours h, minutes m and seconds s, with d being whole
     * days times 24, subtracted as hours. For 3,725,000 ms, d is 0, h 1, m 2 and s 5, so dayText
     * shows 1, hourText 2 and minuteText 5.
     */
    private fun updateCountdown(millis: Long) {
        val d: Long = ((millis / (24 * 60 * 60 * 1000)) * 24)
        val h: Long = (millis - d * 60 * 60 * 1000) / (60 * 60 * 1000)
        val m: Long = (millis - d * 60 * 60 * 1000 - h * 60 * 60 * 1000) / (60 * 1000)
        val s: Long = (millis - d * 60 * 60 * 1000 - h * 60 * 60 * 1000 - m * 60 * 1000) / 1000
        // The tag holds the Long last shown, so a tick that leaves this field unchanged skips
        // setText.
        minuteText?.let {
            if (it.tag == null || it.tag as Long != s) {
                it.text = TimeUtils.formatTime(s.toInt())
                it.tag = s
            }
        }
        hourText?.let {
            if (it.tag == null || it.tag as Long != m) {
                it.text = TimeUtils.formatTime(m.toInt())
                it.tag = m
            }
        }
        dayText?.let {
            if (it.tag == null || it.tag as Long != h) {
                it.text = TimeUtils.formatTime(h.toInt())
                it.tag = h
            }
        }
    }

    /**
     * Counts the seconds from now to 00:00:00 of the next day in the default time zone.
     * GregorianCalendar is lenient, so a day-of-month of 32 in January rolls over to 1 February.
     * Integer division drops the partial second.
     */
    private fun secondsToMidnight(): Long {
        val calendar = Calendar.getInstance()
        val nowMillis = calendar.timeInMillis
        val nextMidnight = GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), (calendar.get(Calendar.DAY_OF_MONTH) + 1), 0, 0, 0)
        return (nextMidnight.timeInMillis - nowMillis) / 1000
    }

    /**
     * Opens the lecture of the bag at position, tagging the launch with FromUtils.of(timeFrom).
     */
    private fun openLecture(position: Int, timeFrom: Int) {
        if (isInvalidIndex(position)) {
            return
        }
        val bag = canReceiveList?.get(position) ?: return
        val lecture = bag.lecture
        // Only the four listed modes pass; any other mode shows a toast saying this app version
        // does not support the course, and nothing opens.
        when(lecture.lecture_mode) {
            "default", "live_v", "video", "audio" -> {}
            else -> {
                activity?.let {
                    ToastUtils.show(it, "当前APP版本不支持该课程，请留意最新版本!")
                }
                return
            }
        }
        // video and audio open RecordLectureDetailActivity with an extra true flag, while default
        // and live_v open LectureDetailActivity.
        if (lecture.lecture_mode == "video" || lecture.lecture_mode == "audio") {
            RecordLectureDetailActivity.start(activity, lecture.id, FromUtils.of(timeFrom), true)
        } else {
            LectureDetailActivity.start(activity, lecture.id, FromUtils.of(timeFrom))
        }
    }

    /**
     * Makes position current and fills the texts from its bag; an out-of-range position changes
     * neither currentPosition nor the texts.
     */
    private fun bindPosition(position: Int) {
        if (isInvalidIndex(position)) {
            return
        }
        val bag = canReceiveList?.get(position) ?: return
        currentPosition = position
        channelName?.text = bag.lecture.channel.name
        channelSubtitle?.text = bag.lecture.channel.subtitle
        val popular = bag.lecture.channel.popular
        // Counts of 10000 or more go through the vague string as a multiple of 10000, so 25000
        // passes 2.5; smaller counts pass the exact integer.
        hotText?.text = if (popular >= 10000) {
            getString(R.string.weike_detail_vague_popular, (popular / 10000f))
        } else {
            getString(R.string.weike_detail_definite_popular, popular)
        }
        // The price has a space on each side, and the strikethrough covers the whole string,
        // spaces included.
        val originalPrice = " ¥${bag.money} "
        val spannable = SpannableString(originalPrice)
        spannable.setSpan(StrikethroughSpan(), 0, originalPrice.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        moneyText?.text = spannable
    }

    /**
     * True when there is no list or when position is at or past its size.
     */
    private fun isInvalidIndex(position: Int): Boolean {
        return (canReceiveList ?: return true).size <= position
    }

    /**
     * Public so new data can be bound later; a null model leaves the current list and views as
     * they are.
     */
    fun bindModel(data: BagsModel?) {
        if (data != null) {
            this.canReceiveList = data.can_receive
            populateList(data.can_receive)
        }
    }

    /**
     * The adapter gets only the cover URLs, one per bag in list order.
     */
    private fun populateList(data: List<CanReceiveBean>?) {
        if (data != null) {
            val covers = data.map {
                it.lecture.channel.cover_url
            }
            imageAdapter?.setNewData(covers)
            // The arrows are made visible only for more than one bag; with one or none, the
            // icon_bg_bags_no_yinying background is used instead.
            if (covers.size > 1) {
                ViewUtils.setVisible(nextButton, true)
                ViewUtils.setVisible(prevButton, true)
                backgroundImage?.setImageResource(R.drawable.icon_bg_bags_1)
            } else {
                backgroundImage?.setImageResource(R.drawable.icon_bg_bags_no_yinying)
            }
        }
        // Runs even for null data; bindPosition then returns early unless a list was bound before.
        bindPosition(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pulse repeats forever, so it is cancelled with the view; a new view starts a new one.
        pulseAnimator?.cancel()
        // Disposing the countdown with the view stops its ticks from writing into views that are
        // gone; initView starts a fresh one when the view is created again.
        if (timerDisposable != null && !timerDisposable!!.isDisposed) {
            timerDisposable?.dispose()
        }
    }

    companion object {

        /**
         * Stores the JSON under bagsInfoKey, where onCreate reads it back, and passes
         * R.id.content_layout to setContainerId.
         */
        @JvmStatic
        fun newInstance(json: String) = GiftBagsFragment().apply {
            setContainerId(R.id.content_layout)
            arguments = Bundle().apply {
                putString(bagsInfoKey, json)
            }
        }
    }
}
