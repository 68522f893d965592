package com.global.live.ui.user

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.ui.chat.ChatScreens
import com.global.live.ui.live.activity.ShopBagActivity
import com.global.live.ui.user.sheet.ChangeVoiceSheet
import com.global.live.ui.user.sheet.ChooseMoodSheet
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn
import java.net.HttpURLConnection
import java.net.URL

/**
 * One's own profile: privileges, the profile background, mood and voice introduction, supporters, CPs and dress likes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OwnProfileTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        AppStart.signIn(server, "5550310")
        AccountApi().initInfo(0, "Lina", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    private fun openProfile(): Activity {
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "fl_header")
        return AppStart.follow()
    }

    /** One's privileges (cars) list; with none bought, the screen offers the shop. */
    @Test
    fun privilegesOfferTheShopWhenNone() {
        val profile = openProfile()
        AppStart.tap(profile, "ll_privilege_title")
        val privileges = AppStart.follow()
        assertTrue(privileges is PrivilegeActivity)
        AppStart.report(privileges, "privileges")
        assertTrue(AppStart.visibleTexts(privileges).containsAll(listOf("My cars", "No cars yet")))
        AppStart.tap(privileges, "Buy a cool car")
        val shop = AppStart.follow()
        assertTrue(shop.javaClass.name, shop is ShopBagActivity)
    }

    /** Changing the background asks for the configured noble level; the server refuses it too. */
    @Test
    fun backgroundNeedsNobleLevel() {
        val profile = openProfile()
        AppStart.tap(profile, "wiv_cover_bg")
        val background = AppStart.follow()
        assertTrue(background is UserBackGroundViewActivity)
        AppStart.tap(background, "tv_change")
        AppStart.report(background, "background-noble")
        assertTrue(AppStart.visibleTexts(background).containsAll(listOf("Profile background", "Unlock with Earl")))
        val answer = refused("/live/aristocracy/setting", JSONObject().put("token", AccountManager.getInstance().token).put("type", 3).put("img_id", 1))
        assertEquals("Become a noble of level 3 to change your background", answer.getString("msg"))
    }

    /**
     * A mood from the mood sheet (its only opener, UserDetails2Activity, is never opened, so the sheet shows on
     * one's profile): confirming before picking sends nothing; a picked mood is kept and shows the success sheet.
     */
    @Test
    fun moodChosenFromTheMoodSheet() {
        val profile = openProfile()
        ChooseMoodSheet(profile, null, true, "profile").showOption()
        AppStart.settle()
        assertTrue(AppStart.visibleTexts(profile).containsAll(listOf("Today's mood", "Happy", "Sleepy")))
        AppStart.tap(profile, "tv_confirm")
        assertTrue(!mine().has("feeling"))
        AppStart.tap(profile, "Sleepy")
        AppStart.tap(profile, "tv_confirm")
        AppStart.report(profile, "mood-set")
        assertEquals("Sleepy", mine().getJSONObject("feeling").getString("name"))
    }

    /**
     * Who liked one's dress (another member liked it; liking happens on UserDetails2Activity, which nothing opens),
     * and one's supporters (Omar gave her 20 coins of gifts, which the row shows by his avatar). The screens open from their own open(): their openers
     * (a notification row, the old profile's track tab) are not reachable here.
     */
    @Test
    fun dressLikesAndSupporters() {
        val omar = AppStart.account(server, "5550311", "Omar")
        val lina = AccountManager.getInstance().userInfo!!
        AppStart.post(server, "/live/dress/like", JSONObject().put("token", omar).put("target_mid", lina.id))
        server.setCoins(server.caller(JSONObject().put("token", omar)).mid, 30)
        AppStart.post(server, "/live/gift/send_gift", JSONObject().put("token", omar).put("gift_id", 1).put("cnt", 2).put("to_mids", org.json.JSONArray().put(lina.id)))
        val main = AppStart.launch()
        MemberLikeListActivity.open(main, lina.id)
        val likes = AppStart.follow()
        AppStart.report(likes, "dress-likes")
        assertTrue(AppStart.visibleTexts(likes).containsAll(listOf("Like me", "Omar")))
        likes.finish()
        SpecialActivity.open(main, 1, lina)
        val special = AppStart.follow()
        AppStart.report(special, "supporters")
        assertTrue(AppStart.visibleTexts(special).containsAll(listOf("Supporters", "20")))
    }

    /**
     * A CP. Omar buys a CP card and invites Lina from the CpManage page (web content, which the bag's card opens;
     * posted here as it does); Lina accepts on the chat card, and the CP shows on her profile, on his (opened from her
     * card) and on her special page (opened from its own open(): its opener, the old profile's track tab, is not
     * reachable). A second invitation between them is refused.
     */
    @Test
    fun cpInvitationAcceptedShowsOnBothProfiles() {
        ChatScreens.freshChatStore()
        val omar = AppStart.account(server, "5550311", "Omar")
        val lina = AccountManager.getInstance().userInfo!!
        server.setCoins(server.caller(JSONObject().put("token", omar)).mid, 300)
        AppStart.post(server, "/live/privilege/equip_buy", JSONObject().put("token", omar).put("privilege_id", 1001))
        val invite = JSONObject().put("token", omar).put("to_mid", lina.id).put("typ", 1)
        AppStart.post(server, "/live/relation/invite", invite)
        val main = AppStart.launch()
        AppStart.tap(main, "MESSAGE")
        AppStart.tap(main, "Omar")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(500)
        val chat = AppStart.follow()
        assertTrue(AppStart.visibleTexts(chat).contains("invites you to become a couple"))
        AppStart.tap(chat, "tv_cp_accept")
        val kept = AppStart.post(server, "/live/relation/list", JSONObject().put("token", omar)).getJSONArray("all_list")
        assertEquals(lina.id, kept.getJSONObject(0).getLong("other_mid"))
        chat.finish()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "fl_header")
        val profile = AppStart.follow()
        AppStart.report(profile, "cp-profile")
        assertTrue(AppStart.visibleTexts(profile).containsAll(listOf("CP", "Lv.1")))
        AppStart.tap(profile, "fl_cp_content")
        val his = AppStart.follow()
        assertTrue(AppStart.visibleTexts(his).containsAll(listOf("Omar", "CP", "Lv.1")))
        SpecialActivity.open(main, 0, lina)
        val special = AppStart.follow()
        AppStart.report(special, "special-cp")
        assertTrue(AppStart.visibleTexts(special).containsAll(listOf("Special", "1 day", "LV1")))
        server.setCoins(server.caller(JSONObject().put("token", omar)).mid, 300)
        AppStart.post(server, "/live/privilege/equip_buy", JSONObject().put("token", omar).put("privilege_id", 1001))
        assertEquals("You are already related or invited", refused("/live/relation/invite", invite).getString("msg"))
    }

    /**
     * A voice introduction on the voice sheet (ChangeVoiceSheet; its openers, the old profile's and editor's voice
     * rows, are never shown, so the sheet shows on one's profile): a recording is uploaded and kept; the sheet opened
     * again plays it and deletes it.
     */
    @Test
    fun voiceIntroductionRecordedPlayedAndDeleted() {
        val profile = openProfile()
        ChangeVoiceSheet(profile, 6).showOption()
        AppStart.settle()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes * 1000L / 32000)
                for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = if (i / 2 % 40 < 20) 0x40 else 0
                return sizeInBytes
            }
        })
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        record(profile, 4000)
        AppStart.tap(profile, "iv_done")
        assertEquals("Published", ShadowToast.getTextOfLatestToast())
        assertTrue(mine().getJSONObject("voice_info").getInt("duration") >= 3)

        ChangeVoiceSheet(profile, 6).showOption()
        AppStart.settle()
        AppStart.tap(profile, "iv_lottie")
        AppStart.report(profile, "voice-intro")
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        AppStart.tap(profile, "iv_lottie")
        AppStart.tap(profile, "iv_delete")
        assertTrue(!mine().has("voice_info"))
    }

    /** Holds the sheet's record button for millis of recording, then lets go. */
    private fun record(screen: Activity, millis: Long) {
        val button = AppStart.view<View>(screen, "iv_start")
        val at = IntArray(2).also { button.getLocationInWindow(it) }
        fun touch(action: Int) = button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + 5f, at[1] + 5f, 0))
        touch(MotionEvent.ACTION_DOWN)
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(millis)
        touch(MotionEvent.ACTION_UP)
        AppStart.settle()
    }

    private fun mine() = AppStart.post(server, "/live/account/profile", JSONObject().put("token", AccountManager.getInstance().token))

    /** Posts as the app would and returns the whole answer, refusals included. */
    private fun refused(path: String, body: JSONObject): JSONObject {
        val connection = URL(server.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        return JSONObject(connection.inputStream.use { String(it.readBytes()) })
    }
}
