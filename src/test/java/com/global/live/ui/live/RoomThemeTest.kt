package com.global.live.ui.live

import com.global.live.AppStart
import com.global.live.ui.chat.ChatScreens
import com.global.live.ui.live.activity.ThemeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The room's theme and a custom background. */
class RoomThemeTest : RoomTestBase() {

    /**
     * From the More panel the owner opens the themes (the custom tab first): a picture picked,
     * cropped and previewed is bought as a custom background, first with too few coins, then with
     * enough; then she gives the room the "Sunset" theme, which the room shows.
     */
    @Test
    fun customBackgroundAndTheme() {
        bindDownloadService()
        val room = ownRoom("5554301")
        AppStart.tap(room, "iv_bottom_activity")
        AppStart.tap(room, "Theme")
        val themes = AppStart.follow()
        assertTrue(themes is ThemeActivity)
        ChatScreens.pickPicture(themes, "fl_upload_bg_root")
        crop(themes)
        AppStart.tap(AppStart.follow(), "tv_next")
        AppStart.follow()
        AppStart.tap(themes, "fl_confirm")
        tapInDialog("Confirm")
        assertEquals("Insufficient balance", toast())
        server.setCoins(me, 1000)
        AppStart.tap(themes, "fl_confirm")
        tapInDialog("Confirm")
        assertEquals("Purchased", toast())
        AppStart.report(themes, "room-theme-bought")
        assertEquals(700L, server.coinsOf(me))
        assertEquals(1, post("/live/room/bg_cover_list_v2", token(), org.json.JSONObject().put("kind", 2)).getJSONArray("list").getJSONObject(0).getJSONArray("list").length() - 1)

        AppStart.tap(themes, "Static")
        AppStart.waitFor(1000)
        // The pager scrolls as the screen draws its frames.
        AppStart.report(themes, "room-themes")
        val uses = shownViews(themes.window.decorView).filter { it.id == themes.resources.getIdentifier("fl_theme_status", "id", themes.packageName) && it.getGlobalVisibleRect(android.graphics.Rect()) }
        uses[1].performClick()
        AppStart.settle()
        assertEquals("Switched", toast())
        AppStart.report(themes, "room-theme")
        AppStart.waitFor(1000)
        assertEquals(2L, post("/live/room/detail", token()).getJSONObject("room_info").getJSONObject("bg_cover_info").getLong("id"))
        assertEquals(2L, RoomInstance.getInstance().roomJson?.bg_cover_info?.id)
        // Tapped again, the theme in use is not applied again.
        val toasts = org.robolectric.shadows.ShadowToast.shownToastCount()
        shownViews(themes.window.decorView).filter { it.id == themes.resources.getIdentifier("fl_theme_status", "id", themes.packageName) && it.getGlobalVisibleRect(android.graphics.Rect()) }[1].performClick()
        AppStart.settle()
        assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount())
        AppStart.report(room, "room-theme-room")
    }
}
