package com.global.live.ui.web

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.ui.chat.ChatScreens
import com.global.live.ui.mediabrowse.MediaBrowseActivity
import com.global.live.ui.webview.SchemeUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import pl.droidsonroids.gif.GifHost
import standin.server.LiveServerStandIn
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/**
 * Pictures open full screen, page, and a long press saves them to the album.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GifHost::class], instrumentedPackages = ["pl.droidsonroids.gif"])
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
     * Omar sent a GIF, then a picture, in a chat. The picture, tapped, shows full screen (2/2); a swipe turns back to the
     * GIF (1/2). A long press's "Save to album" copies each to the album. The GIF player's decoder is a native library,
     * a host (GifHost): it opens no GIF here, and GifImageView shows the file as a plain picture, as its code does then.
     * Omar's post of the two opens the browser at its picture tapped. (A profile's photo opens it in OtherProfileTest.)
     */
    @Test
    fun chatPicturesPageAndSave() {
        val me = AppStart.signIn(server, "5550320")
        val omar = AppStart.account(server, "5550321", "Omar")
        val gif = picture("gif", 0x1E88E5, 0x43A047)
        val png = picture("png", 0x8E24AA, 0xFDD835)
        val pictures = listOf(gif, png).map { file ->
            val id = AppStart.post(server, LiveServerStandIn.UPLOAD, JSONObject().put("token", omar).put("file", String(file, Charsets.ISO_8859_1))).getLong("id")
            val picture = JSONObject().put("id", id).put("w", 320).put("h", 240)
            picture.also { AppStart.post(server, "/chat/send", JSONObject().put("token", omar).put("data", JSONObject().put("touser", me.id).put("mtype", 2).put("content", picture.toString()))) }
        }
        val chat = ChatScreens.openChatFrom(server, omar, me.id, "Look at these")

        AppStart.tap(chat, "image")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(1000)
        val browser = AppStart.follow()
        assertTrue(browser is MediaBrowseActivity)
        assertShows(browser, "media-browse", "2/2", 0x8E24AA, 0xFDD835)
        save(browser)
        assertEquals("Success!", ShadowToast.getTextOfLatestToast())

        swipe(browser)
        ShadowToast.reset()
        assertShows(browser, "media-browse-gif", "1/2", 0x1E88E5, 0x43A047)
        save(browser)
        assertEquals("Success!", ShadowToast.getTextOfLatestToast())
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), browser.packageName).listFiles()!!
        assertEquals(listOf(".gif", ".jpg"), saved.map { it.name.substring(it.name.lastIndexOf('.')) }.sorted())
        assertArrayEquals(png, saved.single { it.name.endsWith(".jpg") }.readBytes())
        assertArrayEquals(gif, saved.single { it.name.endsWith(".gif") }.readBytes())

        AppStart.tap(browser, "iv_back")
        AppStart.waitFor(500)
        assertTrue(browser.isFinishing)
        val fid = AppStart.post(server, "/live/post/publish", JSONObject().put("token", omar).put("type", 1).put("content", "Two of mine").put("imgs", JSONArray(pictures)))
            .getJSONObject("feed").getJSONObject("post").getLong("fid")
        SchemeUtils.openActivityByUrl(AppStart.follow(), "hiya://openPostDetail?fid=$fid")
        ChatScreens.tapItem(AppStart.follow(), "rvPhotoList", 1)
        AppStart.waitFor(1000)
        val postBrowser = AppStart.answerPermissions(AppStart.follow(), true)
        assertTrue(postBrowser is MediaBrowseActivity && postBrowser !== browser)
        assertShows(postBrowser, "media-browse-post", "2/2", 0x8E24AA, 0xFDD835)
    }

    /** A 320x240 picture in this format, its left half one colour, its right half the other. */
    private fun picture(format: String, left: Int, right: Int): ByteArray {
        val image = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 320) for (y in 0 until 240) setRGB(x, y, if (x < 160) left else right) }
        return ByteArrayOutputStream().also { ImageIO.write(image, format, it) }.toByteArray()
    }

    /**
     * The browser's screenshot (name) shows the counter and the picture on the dark page: its halves' colours either side
     * of the middle. Robolectric draws no frames: the window draws one first, as a device has by then (the zoom
     * view loads its picture on its first frame, and a page turn ends on the frames after the swipe).
     */
    private fun assertShows(screen: Activity, name: String, counter: String, left: Int, right: Int) {
        val root = screen.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        AppStart.waitFor(500)
        val shot = ImageIO.read(AppStart.report(screen, name))
        assertEquals(counter, AppStart.view<TextView>(screen, "tv_position").text.toString())
        assertEquals(0x030303, shot.getRGB(shot.width / 2, shot.height / 8) and 0xFFFFFF)
        for ((x, colour) in listOf(shot.width / 4 to left, shot.width * 3 / 4 to right)) {
            val pixel = shot.getRGB(x, shot.height / 2)
            assertTrue("%06x at $x, not %06x".format(pixel and 0xFFFFFF, colour), (0..2).all { Math.abs((pixel shr it * 8 and 0xFF) - (colour shr it * 8 and 0xFF)) < 12 })
        }
    }

    /** Holds a finger on the middle of the screen until the save sheet opens, then taps "Save to album". */
    private fun save(screen: Activity) {
        val x = screen.window.decorView.width / 2f
        val y = screen.window.decorView.height / 2f
        val down = SystemClock.uptimeMillis()
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        AppStart.waitFor(800)
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        AppStart.settle()
        AppStart.tap(screen, "Save to album")
    }

    /** Swipes a finger across the screen from left to right, turning back a page. */
    private fun swipe(screen: Activity) {
        val width = screen.window.decorView.width.toFloat()
        val y = screen.window.decorView.height / 2f
        val down = SystemClock.uptimeMillis()
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.2f, y, 0))
        for (step in 1..10) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, width * (0.2f + 0.06f * step), y, 0))
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, width * 0.8f, y, 0))
        AppStart.waitFor(1000)
    }
}
