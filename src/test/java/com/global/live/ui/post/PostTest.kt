package com.global.live.ui.post

import android.app.Activity
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.ui.chat.ChatScreens
import com.global.live.ui.webview.SchemeUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn
import standin.server.PostGameRoutes

/**
 * Posts: writing one, the topic pages, reading one and acting on it. Lina is signed in; Omar,
 * whom she follows, is another account.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PostTest {
    private val server = LiveServerStandIn()
    private lateinit var omar: String
    private var omarId = 0L

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        AppStart.signIn(server, "5550281")
        AccountApi().initInfo(0, "Lina", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        omar = AppStart.account(server, "5550282", "Omar")
        omarId = AppStart.post(server, "/live/account/profile", JSONObject().put("token", omar)).getLong("id")
        AppStart.post(server, "/live/attention/add", JSONObject().put("token", AccountManager.getInstance().token).put("uid", omarId))
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    private fun posts() = synchronized(server) { server.area<PostGameRoutes>().posts.values.toList() }

    /** The texts shown, without the zero-width space a post's text view ends with. */
    private fun texts(screen: Activity) = AppStart.visibleTexts(screen).map { it.trimEnd('\u200B') }

    /** A picture picked on the app's picker from the create screen's picture button, its result handed back. */
    private fun pickPicture(create: Activity) {
        ChatScreens.pickPicture(create, "iv_pic")
        val picker = AppStart.follow()
        AppStart.tap(picker, "OK")
        org.robolectric.Shadows.shadowOf(create).receiveResult(picker.intent, org.robolectric.Shadows.shadowOf(picker).resultCode, org.robolectric.Shadows.shadowOf(picker).resultIntent)
        AppStart.settle()
    }

    /** Opens a hiya:// link from the running app, as a link in a page or a message does. */
    private fun link(url: String): Activity {
        val main = AppStart.launch()
        SchemeUtils.openActivityByUrl(main, url)
        return AppStart.follow()
    }

    /**
     * An empty post (only spaces) leaves send off and nothing is kept; then text, a picture from the
     * picker, a mood, a topic from the topic sheet and Omar from the friends sheet are posted.
     */
    @Test
    fun createPostWithPictureMoodTopicAndFriend() {
        val create = link("hiya://createPost")
        assertTrue(create.javaClass.name, create is PostCreateActivity)
        AppStart.type(create, "et_content", "   ")
        assertFalse(AppStart.view<android.view.View>(create, "tv_send").isSelected)
        AppStart.tap(create, "tv_send")
        assertTrue(posts().isEmpty())

        AppStart.view<android.widget.EditText>(create, "et_content").setText("")
        AppStart.type(create, "et_content", "Sunset at the beach ")
        pickPicture(create)
        AppStart.tap(create, "ll_add_status")
        AppStart.waitFor(600)
        AppStart.tap(create, "Happy")
        create.onBackPressed()
        AppStart.tap(create, "ll_add_topic")
        AppStart.tap(create, "Travel")
        AppStart.tap(create, "tv_add")
        AppStart.tap(create, "iv_at")
        AppStart.tap(create, "Omar")
        AppStart.tap(create, "tv_add")
        AppStart.report(create, "post-create")
        assertTrue(texts(create).containsAll(listOf("#Travel", "Happy")))
        AppStart.tap(create, "tv_send")

        val post = posts().single()
        assertEquals("Sunset at the beach @Omar", post.text)
        assertEquals(1, post.images.size)
        assertEquals(listOf(2L), post.topics)
        assertEquals(1, post.feeling)
        assertEquals(omarId, post.atUsers.getJSONObject(0).getLong("mid"))
        assertTrue(create.isFinishing)
    }

    /** A picture with text typed beside it and deleted again is still posted, as a picture alone is. */
    @Test
    fun pictureIsPostedAfterItsTextIsDeleted() {
        val create = link("hiya://createPost")
        AppStart.type(create, "et_content", "Sunset")
        pickPicture(create)
        AppStart.view<android.widget.EditText>(create, "et_content").setText("")
        AppStart.settle()
        AppStart.tap(create, "tv_send")
        assertEquals(1, posts().single().images.size)
    }

    /** Another account's post through the server, as its app sends it; returns its id. */
    private fun publish(token: String, text: String, tid: Long? = null) =
        AppStart.post(server, "/live/post/publish", JSONObject().put("token", token).put("type", 1).put("content", text).put("tid", tid))
            .getJSONObject("feed").getJSONObject("post").getLong("fid")

    /**
     * The topic list (opened by its own open(): its opener is the feed's header, and the feed has no host) lists
     * the server's topics; a topic opens its page with its posts, hot first, and the newest on the New tab.
     */
    @Test
    fun topicListAndTopicPage() {
        publish(omar, "Beach day", 2)
        val first = publish(omar, "Old piano", 1)
        publish(omar, "New drums", 1)
        AppStart.post(server, "/live/post/feed_like", JSONObject().put("token", omar).put("fid", first).put("cancel", 0))
        val main = AppStart.launch()
        com.global.live.ui.activity.PostTopicListActivity.open(main, "hot_topic_rcm_feed")
        val list = AppStart.follow()
        assertTrue(texts(list).containsAll(listOf("Music", "Travel", "Games")))
        AppStart.tap(list, "Music")
        val topic = AppStart.follow()
        assertTrue(topic.javaClass.name, topic is TopicDetailsActivity)
        AppStart.report(topic, "topic-page")
        val texts = texts(topic)
        assertTrue(texts.toString(), texts.containsAll(listOf("Music", "Songs you love", "Old piano", "New drums")))
        assertTrue(texts.indexOf("Old piano") < texts.indexOf("New drums") && "Beach day" !in texts)
        AppStart.tap(topic, "New")
        val newest = texts(topic)
        assertTrue(newest.indexOf("New drums") < newest.indexOf("Old piano"))
        assertEquals(1L, synchronized(server) { server.area<PostGameRoutes>().topics.first { it.name == "Music" }.views })
    }

    /**
     * Omar's post, opened from its link: Lina likes it, comments and deletes her comment, says hi (the greeting
     * reaches Omar's chat) and shares it to Omar's chat; then deletes a post of her own.
     */
    @Test
    fun readPostLikeCommentSayHiShareAndDelete() {
        val fid = publish(omar, "Desert walk at dawn")
        val detail = link("hiya://openPostDetail?fid=$fid")
        assertTrue(detail.javaClass.name, detail is PostDetailsActivity)
        assertTrue(texts(detail).contains("Desert walk at dawn"))
        val post = posts().single()

        AppStart.tap(detail, "ll_like")
        assertEquals(setOf(AccountManager.getInstance().id), synchronized(server) { post.likes.toSet() })

        AppStart.type(detail, "etInput", "Lovely place")
        AppStart.tap(detail, "iv_send")
        assertEquals("Lovely place", synchronized(server) { post.comments.single().text })
        AppStart.report(detail, "post-details")
        assertTrue(texts(detail).contains("Lovely place"))
        AppStart.view<android.view.View>(detail, "tv_comment_content").performLongClick()
        AppStart.settle()
        AppStart.tap(detail, "Delete")
        assertTrue(synchronized(server) { post.comments.single().deleted })

        AppStart.tap(detail, "ll_post_hi")
        AppStart.tap(detail, "tv_sheet_send")
        assertTrue(ChatScreens.messages(server, omar, AccountManager.getInstance().id).any { it.toString().contains("I like your post") })

        AppStart.tap(detail, "ll_share")
        AppStart.tap(detail, "Omar")
        AppStart.report(detail, "post-share")
        AppStart.tap(detail, "tv_confirm")
        assertEquals(1, synchronized(server) { post.shares })
        assertTrue(ChatScreens.messages(server, omar, AccountManager.getInstance().id).any { it.optInt("mtype") == PostGameRoutes.MTYPE_POST })

        detail.finish()
        val mine = publish(AccountManager.getInstance().token, "My own post")
        val own = link("hiya://openPostDetail?fid=$mine")
        AppStart.tap(own, "iv_right")
        AppStart.tap(own, "Delete")
        assertTrue(synchronized(server) { server.area<PostGameRoutes>().posts.getValue(mine).deleted })
    }
}
