package com.global.live.ui.web

import android.os.Environment
import android.view.View
import com.global.live.AppStart
import com.global.live.ui.chat.ChatScreens
import com.global.live.ui.mediabrowse.MediaBrowseActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/**
 * J95: a picture opens full screen, and a long press saves it to the album.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        ChatScreens.freshChatStore()
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /**
     * A picture someone sent in a chat: tapped, it shows full screen; long-pressed, "Save to album" copies it there.
     * (A GIF plays through android-gif-drawable's native library, which does not load on the JVM.)
     */
    @Test
    fun chatPictureOpensAndSaves() {
        val me = AppStart.signIn(server, "5550320")
        val omar = AppStart.account(server, "5550321", "Omar")
        val image = BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 32) for (y in 0 until 24) setRGB(x, y, if (x < 16) 0x8E24AA else 0xFDD835) }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        val file = AppStart.post(server, LiveServerStandIn.UPLOAD, JSONObject().put("token", omar).put("file", String(png, Charsets.ISO_8859_1))).getLong("id")
        val picture = JSONObject().put("id", file).put("w", 32).put("h", 24)
        AppStart.post(server, "/chat/send", JSONObject().put("token", omar).put("data", JSONObject().put("touser", me.id).put("mtype", 2).put("content", picture.toString())))
        val chat = ChatScreens.openChatFrom(server, omar, me.id, "Look at this")

        AppStart.tap(chat, "image")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(1000)
        val browser = AppStart.follow()
        assertTrue(browser is MediaBrowseActivity)
        AppStart.report(browser, "media-browse")
        AppStart.view<View>(browser, "big_image").performLongClick()
        AppStart.settle()
        AppStart.tap(browser, "Save to album")
        assertEquals("Success!", ShadowToast.getTextOfLatestToast())
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), browser.packageName).listFiles()!!.single()
        assertArrayEquals(png, saved.readBytes())
    }
}
