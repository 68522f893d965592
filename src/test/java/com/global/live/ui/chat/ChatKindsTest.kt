package com.global.live.ui.chat

import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.global.live.AppStart
import com.solvevio.common.PathManager
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/**
 * In a private chat a user sends an emoji, a quick phrase of their own, a picture from the
 * app's picker and a recorded voice clip; the other user gets each.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatKindsTest {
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

    @Test
    fun sendsEmojiPhrasePictureAndVoice() {
        val me = AppStart.signIn(server, "5550310")
        val omar = AppStart.account(server, "5550311", "Omar")
        val chat = ChatScreens.openChatFrom(server, omar, me.id, "Hi, are you there?")

        // An emoji from the input's emoji panel.
        AppStart.tap(chat, "iv_emoji")
        ChatScreens.tapItem(chat, "emoji_pager", 0)
        AppStart.tap(chat, "iv_send")

        // A phrase of one's own, added on the quick-phrase sheet and sent from it.
        AppStart.tap(chat, "iv_quick_message_hi")
        AppStart.tap(chat, "tv_add")
        AppStart.type(chat, "et_msg", "See you tonight")
        AppStart.tap(chat, "tv_confirm")
        AppStart.tap(chat, "See you tonight")

        // A picture picked on the app's picker, uploaded and sent.
        ChatScreens.pickPicture(chat, "iv_photo")

        // A voice clip: held to record, sent on release, then played back.
        recordVoice(chat, 2000)
        AppStart.tap(chat, "ll_user_voice")
        assertTrue(playing())
        AppStart.report(chat, "chat-kinds")

        val kept = ChatScreens.messages(server, omar, me.id)
        assertEquals(listOf(1, 1, 1, 2, 1012), kept.map { it.getInt("mtype") })
        assertEquals(listOf("Hi, are you there?", "\uD83D\uDE00", "See you tonight"), kept.take(3).map { it.getString("content") })
        assertEquals(1L, JSONObject(kept[3].getString("content")).getLong("id"))
        val voice = JSONObject(kept[4].getString("content"))
        assertEquals(2000L, voice.getLong("duration"))
        // The recording went up as AAC (ADTS frames), converted from the recorder's WAV.
        val clip = URL(voice.getString("uri")).readBytes()
        assertEquals("aac/255", "${voice.getString("fmt")}/${clip[0].toInt() and 0xff}")
        assertTrue(AppStart.visibleTexts(chat).containsAll(listOf("See you tonight", "2''")))
    }

    /**
     * Opens the voice panel and holds the chat's talk button while the device's microphone (Robolectric's AudioRecord, fed
     * a tone at the recorder's pace) records, then lets go. The device's media framework reports
     * the clip's length as millis.
     */
    private fun recordVoice(chat: ChatActivity, millis: Long) {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes * 1000L / 32000)
                for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = if (i / 2 % 40 < 20) 0x40 else 0
                return sizeInBytes
            }
        })
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(millis.toInt(), 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // The talk button lies in the input's voice panel, which the voice button opens once the microphone is allowed.
        AppStart.tap(chat, "iv_voice")
        AppStart.answerPermissions(AppStart.follow(), true)
        // The permission library answers the app a moment later.
        AppStart.waitFor(500)
        val button = AppStart.view<View>(chat, "start_voice")
        val at = IntArray(2).also { button.getLocationInWindow(it) }
        fun touch(action: Int) = button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + 5f, at[1] + 5f, 0))
        touch(MotionEvent.ACTION_DOWN)
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(millis)
        val clip = PathManager.getInstance().chatDir().listFiles { f -> f.name.endsWith(".wav") }!!.single()
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_DURATION, millis.toString())
        touch(MotionEvent.ACTION_UP)
        AppStart.settle()
    }

    private val players = ArrayList<ShadowMediaPlayer>()

    private fun playing() = players.lastOrNull()?.state == ShadowMediaPlayer.State.STARTED
}
