package com.global.live.ui.gift

import com.global.live.AppStart
import com.global.live.ui.chat.ChatScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/** A gift sent in a private chat, from the chat's gift button: no room, paid from the balance, said in the chat. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatGiftTest {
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
    fun giftInPrivateChat() {
        val me = AppStart.signIn(server, "5552381").id
        val omar = AppStart.account(server, "5552382", "Omar")
        // Her balance goes from 50 to the 40 asserted below, so one Rose costs 10.
        server.setCoins(me, 50)
        val chat = ChatScreens.openChatFrom(server, omar, me, "Hello from Omar")
        AppStart.tap(chat, "iv_gift")
        AppStart.waitFor(500)
        AppStart.tap(chat, "Rose")
        AppStart.tap(chat, "Send")
        AppStart.waitFor(1000)
        chat.onBackPressed()
        AppStart.waitFor(1000)
        AppStart.report(chat, "chat-gift")
        assertEquals(40L, server.coinsOf(me))
        // The gift is kept as a chat message of mtype 1005 whose content names the gift and its
        // count.
        assertTrue(ChatScreens.messages(server, omar, me).any { it.getInt("mtype") == 1005 && it.getString("content") == "Rose x1" })
    }
}
