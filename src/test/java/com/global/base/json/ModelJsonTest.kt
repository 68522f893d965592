package com.global.base.json

import android.app.Application
import com.global.base.json.live.RoomContentJson
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ModelJsonTest {
    @Test
    fun checkedInAdapterReadsServerJson() {
        val adapter = Moshi.Builder().build().adapter(RoomContentJson::class.java)
        val room = adapter.fromJson("""{"title":"Welcome","content":"Be kind","unknown":1}""")
        assertEquals(RoomContentJson("Welcome", "Be kind"), room)
        assertEquals("""{"title":"Welcome","content":"Be kind"}""", adapter.toJson(room))
    }
}
