/*
 * Recorded-lecture detail screen; start passes lecture_id, from and the auto_play flag as extras,
 * and a null context makes it do nothing, so callers need no null check.
 */
package com.calvonia.lecture.activity

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity

class RecordLectureDetailActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, lectureId: Int, from: String, autoPlay: Boolean) {
            context?.startActivity(Intent(context, RecordLectureDetailActivity::class.java)
                    .putExtra("lecture_id", lectureId)
                    .putExtra("from", from)
                    .putExtra("auto_play", autoPlay))
        }
    }
}
