package com.global.live.widget

import android.app.Activity
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.global.live.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every layout the app ships, with the custom views it holds, inflates in the app's theme. */
@RunWith(RobolectricTestRunner::class)
class LayoutsInflateTest {

    @Test
    fun everyLayoutInflates() {
        // An activity in the app theme: the app inflates every layout in an activity, and some views
        // (MlWebView and its subclasses) take their context as the Activity that hosts them.
        val context = Robolectric.buildActivity(Activity::class.java).apply { get().setTheme(R.style.AppTheme) }.create().get()
        val inflater = LayoutInflater.from(context)
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.sorted()
        val failed = names.mapNotNull { name ->
            try {
                inflater.inflate(R.layout::class.java.getField(name).getInt(null), FrameLayout(context), false)
                null
            } catch (e: Throwable) {
                "$name: ${generateSequence(e) { it.cause }.last()}"
            }
        }
        assertEquals("", failed.joinToString("\n"))
    }
}
