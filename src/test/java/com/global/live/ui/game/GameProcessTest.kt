package com.global.live.ui.game

import android.content.ComponentName
import android.content.Intent
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.process.GameHandler
import com.global.live.process.GameService
import com.global.live.process.IPCInstance
import com.global.live.ui.MainActivity
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/**
 * J106: the main process and the game process (GameService, ":game") talk through the AIDL binders. Android's part,
 * starting the game process's service and handing its binder to the app's bindService, is done here as AppStart does
 * the host's part; both sides then run the app's own code.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameProcessTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        AppStart.signIn(server, "5550291")
        AccountApi().initInfo(0, "Sami", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        IPCInstance.getInstance().unbind()
        GameService.gameCallback = null
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /** The game process's service, created as Android creates it when the main process binds it. */
    private fun startGameService() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, GameService::class.java)
        val service = Robolectric.buildService(GameService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, GameService::class.java), service.onBind(intent))
    }

    /**
     * The main screen binds the game process; the game side's messages reach the main side's handler: a charge
     * success turns the first-recharge offer off, opening the Ludo tab closes the screens over the main one, and a
     * game room asked for opens once the game process has gone and the main screen has bound it again.
     */
    @Test
    fun gameProcessMessagesReachTheMainProcess() {
        val rana = AppStart.account(server, "5550292", "Rana")
        val roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", rana).put("title", "Ludo lounge")).getJSONObject("room_info").getLong("room_id")
        startGameService()
        val main = AppStart.launch()
        AppStart.waitFor(200)
        assertNotNull(IPCInstance.getInstance().gameBinder)
        assertNotNull(GameService.gameCallback)

        LiveConfig.getLiveConfig().func_config = com.global.base.json.live.FuncConfigJson(first_recharge_enable = true)
        GameHandler.chargeSuccess()
        assertEquals(false, LiveConfig.getLiveConfig().func_config?.first_recharge_enable)

        SchemeUtils.openActivityByUrl(main, "hiya://openSetting")
        val settings = AppStart.follow()
        assertFalse(settings is MainActivity)
        GameHandler.openLudoTab("ludo_tab")
        AppStart.settle()
        assertTrue(settings.isFinishing)

        GameHandler.openGameRoom(JSONObject().put("room_id", roomId).put("from", "game").toString())
        GameHandler.exit()
        assertEquals(null, IPCInstance.getInstance().gameBinder)
        AppStart.waitFor(8200)
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        val room = AppStart.follow()
        AppStart.report(room, "game-process-opens-room")
        assertTrue(room.javaClass.name, room is LiveRoomActivity)
        assertEquals(roomId, RoomInstance.getInstance().roomId)
        assertTrue(AccountManager.getInstance().id in server.inRoomSockets(roomId) || AppStart.visibleTexts(room).contains("Ludo lounge"))
    }
}
