/*
 * onCreate reads the lecture info and the lecture list from JSON extras, adds the gift bags
 * fragment on first creation and wires three buttons. The presenter, the two play lists and cast
 * search are lazy, so they are first built on a click, after onCreate has filled lectureInfo and
 * lectures; each takes the values it is given when built, so building one any earlier would leave
 * it with the empty defaults.
 */
package com.calvonia.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.calvonia.R
import com.calvonia.base.model.BaseLectureModel
import com.calvonia.lecture.helper.DiscussPresenter
import com.calvonia.lecture.model.LectureInfoModel
import com.calvonia.main.fragment.GiftBagsFragment
import com.calvonia.utils.lebo.SearchDialogHelper
import com.calvonia.widget.dialog.DiscussListDialog
import com.calvonia.widget.dialog.RecordAudioPagePlayListBottomSheetDialog
import com.calvonia.widget.dialog.RecordPagePlayListBottomSheetDialog
import com.util.string.GsonKit

/**
 * The launcher: the gift bags page, with entries for the lecture's discussions, its play list
 * and cast search. Extras: GiftBagsInfo (bags JSON), LectureInfo (LectureInfoModel JSON) and
 * Lectures (a JSON array of lectures).
 */
class MainActivity : AppCompatActivity() {

    private var lectureInfo = LectureInfoModel()
    private var lectures: List<BaseLectureModel> = emptyList()
    private var discussDialog: DiscussListDialog? = null

    private val discussPresenter by lazy {
        // A main-looper handler delivers each page on the main thread to the dialog, which is
        // stored before the first page is requested.
        DiscussPresenter(this, lectureInfo, Handler(Looper.getMainLooper()) { message ->
            discussDialog?.handleMessage(message)
            true
        })
    }

    internal val videoPlayList by lazy {
        RecordPagePlayListBottomSheetDialog(this, lectures, lectureInfo).apply {
            // A click stores the clicked lecture's id as the selection; an item that is not a
            // lecture is ignored.
            setOnItemClickListener { adapter, _, position ->
                (adapter?.getItem(position) as? BaseLectureModel)?.let { selectId = it.id }
            }
        }
    }

    internal val audioPlayList by lazy {
        RecordAudioPagePlayListBottomSheetDialog(this, lectures, lectureInfo).apply {
            // A click hands the clicked lecture's id and the full lecture list to updateLectures.
            setOnItemClickListener { adapter, _, position ->
                (adapter?.getItem(position) as? BaseLectureModel)?.let { updateLectures(it.id, lectures) }
            }
        }
    }

    internal val castSearch by lazy { SearchDialogHelper(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A missing extra keeps the defaults: an empty LectureInfoModel and no lectures.
        intent.getStringExtra(LECTURE_INFO)?.let { lectureInfo = GsonKit.jsonToBean(it, LectureInfoModel::class.java) }
        intent.getStringExtra(LECTURES)?.let { lectures = GsonKit.jsonToBean(it, Array<BaseLectureModel>::class.java).toList() }

        // After a recreation the fragment manager restores the fragment, so adding it again would
        // create a second copy.
        if (savedInstanceState == null) {
            // With no bags extra the fragment gets "{}", an object with no bags.
            val fragment = GiftBagsFragment.newInstance(intent.getStringExtra(GIFT_BAGS_INFO) ?: "{}")
            supportFragmentManager.beginTransaction().add(fragment.containerId, fragment).commit()
        }

        findViewById<TextView>(R.id.btn_discuss).setOnClickListener {
            // The dialog is built once and reused; only the first opening requests page 0, and
            // later openings show what the dialog already holds.
            val dialog = discussDialog ?: DiscussListDialog(this, discussPresenter, findViewById(R.id.tv_discuss_count)).also {
                discussDialog = it
                discussPresenter.loadPage(0)
            }
            dialog.show()
        }
        findViewById<TextView>(R.id.btn_play_list).setOnClickListener {
            // Only a lecture whose lecture_mode is exactly "audio" opens the audio list; no
            // lecture, or any other mode, opens the video list.
            if (lectureInfo.lecture?.lecture_mode == "audio") audioPlayList.show() else videoPlayList.show()
        }
        findViewById<TextView>(R.id.btn_cast).setOnClickListener { castSearch.show() }
    }

    companion object {
        const val GIFT_BAGS_INFO = "GiftBagsInfo"
        const val LECTURE_INFO = "LectureInfo"
        const val LECTURES = "Lectures"
    }
}
