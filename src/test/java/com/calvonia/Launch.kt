/*
 * launch builds MainActivity through its full lifecycle with only the extras it is given, then
 * drains the main looper so that posted work has run. lecture builds one lecture's JSON, with
 * channel id 7 and names numbered by id.
 */
package com.calvonia

import android.content.Intent
import android.os.Looper
import com.calvonia.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity as the launcher would, with the given extras. */
fun launch(bags: String? = null, lectureInfo: String? = null, lectures: String? = null): MainActivity {
    val intent = Intent()
    bags?.let { intent.putExtra(MainActivity.GIFT_BAGS_INFO, it) }
    lectureInfo?.let { intent.putExtra(MainActivity.LECTURE_INFO, it) }
    lectures?.let { intent.putExtra(MainActivity.LECTURES, it) }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Example: lecture(2, popular = 321) has name 第2课, channel name 频道2, subtitle 副标题2 and popularity
 * 321.
 */
fun lecture(id: Int, mode: String = "video", popular: Int = 0, cover: String = "") =
        """{"id":$id,"name":"第${id}课","lecture_mode":"$mode","channel":{"id":7,"name":"频道$id","subtitle":"副标题$id","popular":$popular,"cover_url":"$cover"}}"""
