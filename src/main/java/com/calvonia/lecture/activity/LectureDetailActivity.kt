/*
 * Lecture detail screen; start passes the lecture id and from tag as the lecture_id and from
 * extras, and does nothing when the context is null.
 */
package com.calvonia.lecture.activity

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity

class LectureDetailActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, lectureId: Int, from: String) {
            context?.startActivity(Intent(context, LectureDetailActivity::class.java)
                    .putExtra("lecture_id", lectureId)
                    .putExtra("from", from))
        }
    }
}
