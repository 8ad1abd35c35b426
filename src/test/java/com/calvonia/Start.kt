/*
 * Runs as a JUnit test so that Robolectric supplies Android. start launches MainActivity with JSON
 * read from files, draws the window into a bitmap of the window's size and saves it as a PNG. main
 * runs that single test through JUnitCore, prints any failure traces and exits 0 on success or 1
 * on failure.
 */
package com.calvonia

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts MainActivity under Robolectric, the host here, with the extras GiftBagsInfo, LectureInfo
 * and Lectures read from the JSON files named by -Dbags, -Dlecture and -Dlectures (each optional),
 * and writes what it shows to the PNG named by -Dshot. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        // An unset or empty property means no file is read, so that extra is not sent.
        fun json(property: String) = System.getProperty(property)?.takeIf { it.isNotEmpty() }?.let { File(it).readText() }
        val activity = launch(json("bags"), json("lecture"), json("lectures"))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Without -Dshot the image is written to target/screenshot.png, relative to the working
        // directory.
        val shot = File(System.getProperty("shot") ?: "target/screenshot.png")
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity shown; screenshot: $shot")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
