package com.global.live.ui.user

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.ui.family.FamilyTest
import com.global.live.ui.picker.SelectCountryActivity
import com.global.live.ui.user.sheet.UserAddPhotoSheet
import com.global.live.utils.OpenPerfectUserUtils
import com.global.live.widget.bottomSheet.BaseParentSheet
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn

/**
 * One's own profile edited from the Me tab (bio, gender, birthday, home country; avatar and photos picked and
 * uploaded), and impression tags.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditProfileTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        AppStart.signIn(server, "5550280")
        AccountApi().initInfo(0, "Lina", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /** Me tab, own profile, then its edit screen. */
    private fun openEdit(): Activity {
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        AppStart.tap(main, "fl_header")
        AppStart.tap(AppStart.follow(), "fl_information")
        return AppStart.follow()
    }

    /** Nine tags at most (a tenth is refused with the code's message); the chosen ones show on one's profile. */
    @Test
    fun impressionTagsShowOnProfile() {
        val edit = openEdit()
        AppStart.tap(edit, "ll_tag")
        val tags = AppStart.follow()
        assertTrue(tags is EditInfoTagsActivity)
        val all = listOf("Funny", "Kind", "Calm", "Shy", "Music", "Games", "Travel", "Reading", "Football", "Friends")
        // Tag taps are not debounced by the app, so they go one after another.
        for (tag in all) tagView(tags, tag).performClick()
        assertEquals("You can choose at most 9 tags", ShadowToast.getTextOfLatestToast())
        for (tag in all.subList(1, 9) - "Music") tagView(tags, tag).performClick()
        AppStart.tap(tags, "tv_confirm")
        assertEquals(listOf("Funny", "Music"), AppStart.post(server, "/live/user/impressions_preview", JSONObject().put("token", AccountManager.getInstance().token))
            .getJSONArray("my_impressions").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("words") } })

        AppStart.tap(AppStart.follow(), "iv_left")
        AppStart.tap(AppStart.follow(), "ic_arrow_left")
        val main = AppStart.follow()
        AppStart.tap(main, "fl_header")
        val profile = AppStart.follow()
        AppStart.report(profile, "edit-profile-tags")
        assertTrue(AppStart.visibleTexts(profile).containsAll(listOf("Funny", "Music")))
    }

    /**
     * The profile guide for tags and a photo both to set (OpenPerfectUserUtils.openTag with isNext, as no screen calls
     * the guide): the tag screen, then the photo step on the screen below it.
     */
    @Test
    fun guideGoesFromTagsToPhoto() {
        val main = AppStart.launch()
        OpenPerfectUserUtils.openTag(main, isNext = true)
        AppStart.settle()
        val tags = AppStart.follow()
        assertTrue(tags is EditInfoTagsActivity)
        tagView(tags, "Funny").performClick()
        AppStart.tap(tags, "tv_confirm")
        assertTrue(AppStart.follow() === main)
        assertTrue(BaseParentSheet.getSheetView(main, R.id.id_user_add_photo) is UserAddPhotoSheet)
    }

    private fun tagView(screen: Activity, text: String): TextView {
        val found = ArrayList<android.view.View>()
        screen.window.decorView.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT)
        return found.first { it.id == R.id.tv_tag } as TextView
    }

    /** An avatar and a wall photo picked on the app's picker, cropped and uploaded; the server keeps both. */
    @Test
    fun avatarAndPhotoPickedAndUploaded() {
        val edit = openEdit()
        AppStart.tap(edit, "fl_avatar")
        FamilyTest.pickPicture(edit, "Album")
        AppStart.tap(edit, "tv_sheet_confirm")
        FamilyTest.pickPicture(edit, "iv_img_add")
        AppStart.report(edit, "edit-profile-photos")
        val me = kept()
        assertTrue(me.getLong("avatar") > 0)
        assertEquals(1, me.getJSONArray("socialize_photos").length())
    }

    private fun kept() = AppStart.post(server, "/live/account/profile", JSONObject().put("token", AccountManager.getInstance().token))

    /** A bio over 100 characters is not sent; a bio, gender, birthday and home country are. */
    @Test
    fun bioGenderBirthdayAndHomeCountry() {
        val edit = openEdit()
        AppStart.tap(edit, "ll_bio")
        AppStart.type(edit, "et_data", "la".repeat(51))
        assertEquals("102/100", AppStart.view<TextView>(edit, "tv_count").text.toString())
        AppStart.tap(edit, "tv_confirm")
        assertTrue(!kept().has("sign"))
        AppStart.view<EditText>(edit, "et_data").text.clear()
        AppStart.type(edit, "et_data", "I sing at night")
        AppStart.tap(edit, "tv_confirm")

        AppStart.tap(edit, "ll_gender")
        AppStart.tap(edit, "ll_boy")
        AppStart.tap(edit, "tv_confirm")

        AppStart.tap(edit, "ll_birthday")
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2000, 4, 20)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.settle()

        AppStart.tap(edit, "ll_home")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_confirm).performClick()
        AppStart.settle()
        val countries = AppStart.follow()
        assertTrue(countries is SelectCountryActivity)
        AppStart.tap(countries, "Egypt")
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult?.intent ?: countries.intent, shadowOf(countries).resultCode, shadowOf(countries).resultIntent)
        // The picker finished: the edit screen, which got the country, comes back.
        AppStart.follow()
        AppStart.report(edit, "edit-profile-fields")
        assertEquals(listOf("I sing at night", "Boy", "2000-05-20", "Egypt"), listOf("tv_bio", "tv_gender", "tv_birthday", "tv_home").map { AppStart.view<TextView>(edit, it).text.toString() })
        val me = kept()
        assertEquals("I sing at night/2/Egypt", "${me.getString("sign")}/${me.getInt("gender")}/${me.getString("hometown_country_name")}")
    }
}
