package com.global.live.ui.gift

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.app.R
import io.agora.rtc2.RtcEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import standin.server.LiveServerStandIn
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

/**
 * A user on a mic uploads a song from a computer to the phone's own upload server (port 8899)
 * and plays it into the room through the voice engine.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MusicTest {
    private val server = LiveServerStandIn()
    private val steps = RoomSteps(server)

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun uploadSongAndPlayIt() {
        val room = steps.enterRoom("5552371", "5552372")
        val music = openMusicScreen(room)
        onWifi(music)
        AppStart.tap(music, "tv_right")
        val upload = AppStart.follow()
        // A computer on the same network sends a song to the address the screen names.
        val address = AppStart.view<TextView>(upload, "tv_ip").text.toString()
        assertEquals("http://127.0.0.1:8899", address)
        val boundary = "computer"
        val song = ByteArray(2048) { (it % 251).toByte() }
        val connection = URL("$address/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        connection.outputStream.use {
            it.write("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"night.mp3\"\r\nContent-Type: audio/mpeg\r\n\r\n".toByteArray())
            it.write(song)
            it.write("\r\n--$boundary--\r\n".toByteArray())
        }
        assertEquals("ok", connection.inputStream.use { String(it.readBytes()) })
        AppStart.waitFor(1000)
        assertTrue(upload.getString(R.string.uploaded_music, "1") in AppStart.visibleTexts(upload))
        AppStart.report(upload, "music-upload")
        upload.onBackPressed()
        AppStart.follow().onBackPressed()
        val back = AppStart.follow()
        // The sheet left open (still empty) goes; the panel's music opens it again with the song.
        back.onBackPressed()
        AppStart.settle()
        steps.tapIn(back, "fl_bottom", "iv_bottom_activity")
        AppStart.tap(back, back.getString(R.string.Music))
        AppStart.tap(back, "night")
        AppStart.report(back, "music-playing")
        assertTrue(RtcEngine.current().mixingFile!!.endsWith("night.mp3"))
    }

    /** Local songs: a song on the phone (its media store knows it) is added on the music screen; the room's music then plays it. */
    @Test
    fun addALocalSongAndPlayIt() {
        steps.songOnPhone("dawn.mp3", "Dawn", "The Owls")
        val room = steps.enterRoom("5552375", "5552376")
        val music = openMusicScreen(room)
        AppStart.tap(music, "Dawn")
        AppStart.report(music, "music-local")
        music.onBackPressed()
        // The sheet left open (still empty) goes; the panel's music opens it again with the song.
        AppStart.follow().onBackPressed()
        AppStart.settle()
        steps.tapIn(room, "fl_bottom", "iv_bottom_activity")
        AppStart.tap(room, room.getString(R.string.Music))
        AppStart.tap(room, "Dawn")
        assertTrue(RtcEngine.current().mixingFile!!.endsWith("dawn.mp3"))
    }

    /** On seat 3, the room's More panel opens its music sheet, whose add button opens the music screen (audio allowed). */
    private fun openMusicScreen(room: Activity): Activity {
        AppStart.tap(room, "3")
        AppStart.waitFor(1000)
        steps.tapIn(room, "fl_bottom", "iv_bottom_activity")
        AppStart.tap(room, room.getString(R.string.Music))
        AppStart.tap(room, "tv_upload_music")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(1000)
        return AppStart.follow()
    }

    /** The phone is on Wi-Fi (the computer's network), with this address. */
    private fun onWifi(activity: Activity) {
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"))
        shadowOf(activity.applicationContext.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }
}
