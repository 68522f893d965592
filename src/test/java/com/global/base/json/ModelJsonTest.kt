/*
 * Checks that two JSON models read and write as the server sends them, under Robolectric with a
 * plain Application. One test builds a bare Moshi adapter for RoomContentJson, and the other takes
 * its adapter from HttpEngine2.moshi for GamePreloadJson.
 */
package com.global.base.json

import android.app.Application
import com.global.base.json.live.GamePreloadJson
import com.global.base.json.live.RoomContentJson
import com.solvevio.network.HttpEngine2
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        // The extra "unknown" key must be skipped on read rather than make the parse fail.
        val room = adapter.fromJson("""{"title":"Welcome","content":"Be kind","unknown":1}""")
        assertEquals(RoomContentJson("Welcome", "Be kind"), room)
        // Only the two known fields are written back, in this order, and the skipped key does not
        // return.
        assertEquals("""{"title":"Welcome","content":"Be kind"}""", adapter.toJson(room))
    }

    @Test
    fun startConfigTakesNullForNullableBoolean() {
        val adapter = HttpEngine2.moshi.adapter(GamePreloadJson::class.java)
        // A null for is_preloading is read as null rather than refused.
        val preload = adapter.fromJson("""{"is_preloading":null,"list":[]}""")!!
        assertNull(preload.is_preloading)
        // On write the null field is left out, so only list remains.
        assertEquals("""{"list":[]}""", adapter.toJson(preload))
    }
}
