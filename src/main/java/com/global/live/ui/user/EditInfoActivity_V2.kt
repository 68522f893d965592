/*
 * Runs a profile editing screen: a Compose layout draws state held in EditInfoViewModel, and this
 * activity fills in the view model's click callbacks with dialogs, bottom sheets and AccountApi
 * calls. Each successful edit writes the new value into the view model and the cached account in
 * AccountManager, then sets needFlush, whose observer reloads completion data through setData,
 * which in turn logs the saved field recorded in flushEvent. A non-empty guideList from that
 * reload drives openGuideSheet through its name, bio and tag steps. Country changes return through
 * launchers registered in onCreate, while avatar picking and cropping return through
 * onActivityResult.
 */
package com.global.live.ui.user

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.MimeType
import com.example.matisse.matisse.media.LocalMedia
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.account.ProfileGiftJson
import com.global.base.json.account.ChangeCountryJson
import com.global.base.json.live.FlagJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.utils.DateUtils
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.common.HiyaConstants
import com.global.live.ui.picker.SelectCountryActivity
import com.global.live.ui.post.PostCreateActivity
import com.global.live.ui.live.event.UpdateAccountEvent
import com.global.live.ui.user.compose.EditInfoLayout
import com.global.live.ui.user.event.RefreshMemberEvent
import com.global.live.ui.user.sheet.ChangeBioSheet
import com.global.live.ui.user.sheet.ChangeNameSheet
import com.global.live.ui.user.sheet.ChangeVoiceSheet
import com.global.live.ui.user.sheet.HistoricalAvatarSheet
import com.global.live.ui.user.sheet.LoadingAvatarSheet
import com.global.live.ui.user.sheet.ProfileGiftNoGetSheet
import com.global.live.ui.user.sheet.ProfileGiftSheet
import com.global.live.ui.user.viewmodel.EditInfoViewModel
import com.global.live.utils.OpenPerfectUserUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet.OnSheetItemClickListener
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet.OptionItem
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.solvevio.image.crop.Crop
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File

/**
 * Edit profile screen.
 */
class EditInfoActivity_V2 : BaseActivity() {

    /**
     * Cursor into guideList for openGuideSheet. It starts at 0 and is only ever incremented, so
     * later reloads of guideList resume at the current step rather than the first.
     */
    var i: Int = 0

    /**
     * Set in initView. The click callbacks, observers, result launchers and onResume all read it,
     * so it must be assigned before any of them run.
     */
    lateinit var infoModel: EditInfoViewModel

    /**
     * Registered in onCreate, because activity result launchers must be registered before the
     * activity is started. They are handed to SelectCountryActivity.open from the hometown and
     * residence clicks.
     */
    lateinit var startHomeTown: ActivityResultLauncher<Intent>
    lateinit var startResidence: ActivityResultLauncher<Intent>

    /**
     * Created on first use and reused for every request this screen makes.
     */
    private val accountApi: AccountApi by lazy {
        AccountApi()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_info_v2
    }


    /**
     * Gets the view model scoped to this activity, puts EditInfoLayout into the ComposeView, and
     * then wires every callback the layout can fire through setInfoClick.
     */
    override fun initView() {
        infoModel = ViewModelProvider(this).get(EditInfoViewModel::class.java)
        findViewById<ComposeView>(R.id.composeView).apply {
            setContent {
                EditInfoLayout(infoModel)
            }
        }
        infoModel.closeClick = {
            finish()
        }
        setInfoClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hometown result: reads a FlagJson under "kRegionCode" and sends it with type 0, which
        // the residence launcher replaces with 1. On success the local flag and the cached
        // allow_update_hometown are cleared, so a later homeTownClick shows the fail toast instead
        // of the picker.
        startHomeTown = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val countryItem = data?.getParcelableExtra<FlagJson>("kRegionCode")
                // Picking the country already shown sends no request. A null countryItem (no data
                // or no extra) counts as equal only when homeTown is also null.
                if (countryItem?.country == infoModel.homeTown.value) {
                    return@registerForActivityResult
                }
                accountApi.updateMemberCountry(
                    0,
                    countryItem?.region_code,
                    countryItem?.country,
                    "info_v2"
                ).mainThread().progressSubscribe(onNext = { json: ChangeCountryJson? ->
                    infoModel.apply {
                        homeTownChange.value = false
                        homeTown.value = countryItem?.country
                        AccountManager.getInstance().userInfo.allow_update_hometown = false
                        AccountManager.getInstance().userInfo.hometown_country_name =
                            countryItem?.country
                    }
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Hiya_editprofile_success_toast))
                })
            }
        }

        // Same flow as the hometown launcher, but it sends type 1 and updates residence,
        // residenceChange and the cached residence fields.
        startResidence = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val countryItem = data?.getParcelableExtra<FlagJson>("kRegionCode")
                if (countryItem?.country == infoModel.residence.value) {
                    return@registerForActivityResult
                }
                accountApi.updateMemberCountry(
                    1,
                    countryItem?.region_code,
                    countryItem?.country,
                    "info_v2"
                ).mainThread().progressSubscribe(onNext = { json: ChangeCountryJson? ->
                    infoModel.apply {
                        residenceChange.value = false
                        residence.value = countryItem?.country
                        AccountManager.getInstance()
                            .userInfo.allow_update_residence = false
                        AccountManager.getInstance()
                            .userInfo.residence_country_name = countryItem?.country
                    }
                    ToastUtil.showLENGTH_SHORT(
                        resources.getString(R.string.Hiya_editprofile_success_toast)
                    )
                })
            }
        }
    }

    /**
     * Reloads profile data each time the screen comes back, for example after the country picker
     * or post creation. The logged me_complete is the percent already held, because the setData
     * response arrives later.
     */
    override fun onResume() {
        super.onResume()
        setData()
        val map: HashMap<String, Any?> = HashMap()
        map["from"] = intent.getStringExtra("from")
        map["me_complete"] = infoModel.percent.value
        // While the launch extra "type" is 4, each resume calls showSelectSex. That call returns
        // early once gender is 1 or 2, though it still logs edit_gender first.
        if (intent.getIntExtra("type", -1) == 4) {
            showSelectSex()
        }
        liveEvent("show", "edit_profile", map)
    }

    /**
     * Fetches completion data, tied to the lifecycle by bindUntilEvent. Percent falls back to 0.
     * rewardList is replaced only when the response has one, and guideList is replaced only when
     * the response list passes isNNNEmpty. Then setEvent logs any pending save, and
     * IS_CAN_GIF_AVATAR is set for openImage to read.
     */
    fun setData() {
        accountApi.profileReward().mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe(onNext = { json ->
                infoModel.percent.value = json?.cur_rate?.toFloat() ?: 0f
                json?.reward_list?.let {
                    // The list is cleared and refilled, so the rewardList object in infoModel
                    // stays the same instance.
                    infoModel.rewardList.clear()
                    infoModel.rewardList.addAll(it)
                }
                val myGuideList = json?.guide_list
                if (myGuideList?.isNNNEmpty() == true) {
                    // Assigning guideList fires the observer in setInfoClick, which calls
                    // openGuideSheet. Every reload that brings a non-empty guide list continues
                    // the guide from cursor i.
                    infoModel.guideList.value = myGuideList
                }
                infoModel.guideMes.value = json?.des_mes ?: ""
                infoModel.topic = json?.topic
                infoModel.showReward.value = json?.show_reward ?: false
                setEvent()
                HiyaConstants.IS_CAN_GIF_AVATAR = json?.gif_avatar ?: false
            })
    }

    /**
     * Turns the code left in flushEvent by the last save into one analytics event: 1 birthday, 2
     * nickname, 3 bio, 4 gender, 5 voice, 6 tag. It runs after setData has stored the new percent,
     * so me_complete reflects the profile after the save. Any other code logs nothing.
     */
    fun setEvent() {
        val map: HashMap<String, Any?> = HashMap()
        when (infoModel.flushEvent) {
            1 -> {
                map["me_complete"] = infoModel.percent.value
                liveEvent("click", "birthday_saved", map)
            }
            2 -> {
                map["me_complete"] = infoModel.percent.value
                liveEvent("click", "nickname_saved", map)
            }
            3 -> {
                map["me_complete"] = infoModel.percent.value
                liveEvent("click", "bio_saved", map)
            }
            4 -> {
                map["me_complete"] = infoModel.percent.value
                liveEvent("click", "gender_saved", map)
            }
            5 -> {
                map["me_complete"] = infoModel.percent.value
                liveEvent("click", "voice_saved", map)
            }
            6 -> {
                map["me_complete"] = infoModel.percent.value
                liveEvent("click", "tag_saved", map)
            }
        }
        // Cleared so that later reloads, such as the one in onResume, do not log the same save
        // again.
        infoModel.flushEvent = 0
    }

    /**
     * Assigns each click callback the Compose layout calls and registers the guideList and
     * needFlush observers with this activity as their lifecycle owner.
     */
    fun setInfoClick() {
        // The stored birth is in seconds, so it is multiplied by 1000 for the date helpers. A
        // value below minTime is replaced by a fixed fallback date before the picker opens. The
        // picker is limited to the range from minTime to now, and the chosen day is divided by
        // 1000 back into seconds before it is sent.
        infoModel.birthClick = {
            val map: HashMap<String, Any?> = HashMap()
            liveEvent("click", "edit_birthday", map)
            val minTime: Long = DateUtils.getDateTimeLong("1950-1-1", "yyyy-MM-dd")
            var time: Long = infoModel.birth.value * 1000L
            if (time < minTime) {
                time = DateUtils.getDateTimeLong("1999-03-18", "yyyy-MM-dd")
            }
            val mDatePickerDialog = DatePickerDialog(
                this,
                R.style.ZuiyouTheme_DatePickerTheme,
                { _, year, month, dayOfMonth ->
                    val birth = DateUtils.getTimeMillsByYearMonthDay(year, month, dayOfMonth) / 1000
                    // Update code 3 carries the birthday. The callback trusts the server's birth,
                    // using 0 if it is missing, and updates both the view model and the saved
                    // account.
                    infoModel.updateMes(
                        3,
                        birth = birth
                    ) { json: MemberJson?, _: String? ->
                        infoModel.birth.value = json?.birth ?: 0L
                        // The needFlush observer below calls setData on true, and setData then
                        // logs flushEvent 1 as birthday_saved.
                        infoModel.needFlush.value = true
                        infoModel.flushEvent = 1
                        AccountManager.getInstance().account.userInfo.birth = json?.birth
                        AccountManager.getInstance()
                            .saveToPreference(AccountManager.getInstance().userInfo)
                    }
                },
                DateUtils.getYear(time),
                DateUtils.getMonth(time),
                DateUtils.getDay(time)
            )
            mDatePickerDialog.datePicker.minDate = minTime
            mDatePickerDialog.datePicker.maxDate = System.currentTimeMillis()
            mDatePickerDialog.show()
        }
        // The name sheet reports the new name through updateLister. flushEvent 2 becomes
        // nickname_saved after the reload.
        infoModel.usernameClick = {
            ChangeNameSheet(this).apply {
                updateLister = {
                    infoModel.name.value = it
                    infoModel.apply {
                        needFlush.value = true
                        flushEvent = 2
                    }
                }
            }.showOption()
            val map: HashMap<String, Any?> = HashMap()
            liveEvent("click", "edit_nickname", map)
        }
        // Same pattern as the name sheet, for bio, with flushEvent 3.
        infoModel.bioClick = {
            ChangeBioSheet(this).apply {
                updateLister = {
                    infoModel.apply {
                        bio.value = it
                        needFlush.value = true
                        flushEvent = 3
                    }
                }
            }.showOption()
            val map: HashMap<String, Any?> = HashMap()
            liveEvent("click", "edit_bio", map)
        }
        // Shares showSelectSex with the type 4 launch path in onResume.
        infoModel.genderClick = {
            showSelectSex()
        }
        // outListener receives the new voice info. voice takes its voice_url, which may be null,
        // and flushEvent 5 becomes voice_saved.
        infoModel.voiceClick = {
            ChangeVoiceSheet(this, 6, outListener = {
                infoModel.apply {
                    voiceInfo.value = it
                    voice.value = it?.voice_url
                    needFlush.value = true
                    flushEvent = 5
                }
            }).showOption()
            val map: HashMap<String, Any?> = HashMap()
            liveEvent("click", "voice_edit", map)
        }
        // Only a return of type 1 (the guide's tag step waits for type 2) refetches the full
        // profile, and only while logged in. The tags come from impressions, the whole MemberJson
        // is saved, and UpdateAccountEvent tells other listeners.
        infoModel.tageClick = {
            OpenPerfectUserUtils.openTag(this,
                onReturn = { type: Int, _: String? ->
                    if (type == 1) {
                        if (AccountManager.getInstance().isLogin(this)) {
                            accountApi.accountProfile().mainThread()
                                .compose(bindUntilEvent())
                                .progressSubscribe(onNext = { json: MemberJson? ->
                                    infoModel.tags.value = json?.impressions
                                    AccountManager.getInstance().saveToPreference(json)
                                    infoModel.apply {
                                        //tag changed
                                        needFlush.value = true
                                        flushEvent = 6
                                    }
                                    EventBus.getDefault().post(UpdateAccountEvent(json))
                                })
                        }
                    }
                })
            val map: HashMap<String, Any?> = HashMap()
            liveEvent("click", "tag_edit", map)
        }
        // Fires each time setData assigns a non-empty guide list.
        infoModel.guideList.observe(this) {
            openGuideSheet()
        }
        // The option tags are the string resource ids themselves, so onSheetItemClicked switches
        // on R.string values. Album goes through permissions and the picker. History applies the
        // chosen member directly, with isHistoryAvator true.
        infoModel.avatarClick = {
            val map: HashMap<String, Any?> = HashMap()
            liveEvent("click", "head_edit", map)
            val items = ArrayList<OptionItem>()
            items.add(OptionItem(getString(R.string.Album), R.string.Album))
            items.add(
                OptionItem(
                    getString(R.string.Historical_avatar),
                    R.string.Historical_avatar
                )
            )
            SelectBottomSheet(this, object : OnSheetItemClickListener {
                override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                    when (tag) {
                        R.string.Album -> openImage()
                        R.string.Historical_avatar -> {
                            HistoricalAvatarSheet(this@EditInfoActivity_V2) { json ->
                                json?.member?.let { setAvatorDataAndEvent(it,true) }
                            }.showOption()
                        }
                    }
                }
            }).apply {
                addItems(items)
            }.showOption()
        }
        // Information-only dialog built from the GIF, size-limit and rule strings. It cannot be
        // cancelled, has no cancel button, and its confirm handler is empty.
        infoModel.avatarHelpClick = {
            GLAlertDialog.Builder(this)
                .setMessage1(
                    resources.getString(R.string.Hiya_title_gif) + "\n"
                            + resources.getString(R.string.Hiya_title_size, "5MB") + "\n",
                    resources.getString(R.string.Hiya_title_rule)
                )
                .setCancelable(false)
                .setCancelVisibility(View.GONE)
                .setConfirm(R.string.Confirm) {
                }
                .show()
        }
        // Status 1 only opens ProfileGiftNoGetSheet. Status 2 claims the reward by id, then shows
        // ProfileGiftSheet, sets the row's reward state to 3 and reloads. Any other status does
        // nothing.
        infoModel.giftItemClick = { data: ProfileGiftJson, reward: MutableState<Int> ->
            when (data.status) {
                1 -> {
                    ProfileGiftNoGetSheet(this, data).showOption()
                }
                2 -> {
                    accountApi.recProfileReward(data.id).mainThread()
                        .compose(bindUntilEvent())
                        .progressSubscribe(onNext = {
                            ProfileGiftSheet(this, data).showOption()
                            reward.value = 3
                            setData()
                        })
                }
            }
        }
        // Uses the topic from the latest setData. Without one it passes id 0 and an empty name.
        infoModel.dynamicDevClick = {
            PostCreateActivity.open(
                this,
                infoModel.topic?.id ?: 0L,
                infoModel.topic?.name ?: "",
                "profile_edit_info",
            )
            val map: HashMap<String, Any?> = HashMap()
            liveEvent("click", "post_with_topic", map)
        }
        // The single place where a save leads to a reload. It reacts only to true.
        infoModel.needFlush.observe(this) {
            if (it == true) {
                setData()
            }
        }
        // When homeTownChange is false or null, the user only sees the fail toast (event type 0).
        // Otherwise a confirmation dialog opens, and its confirm launches the country picker
        // through startHomeTown (event type 1). The event is logged before the user answers.
        infoModel.homeTownClick = {
            val map: HashMap<String, Any?> = HashMap()
            if (infoModel.homeTownChange.value != true) {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Hiya_editprofile_fail_toast))
                map["type"] = 0
            } else {
                GLAlertDialog.Builder(this)
                    .setMessage(R.string.Hiya_editprofile_popup)
                    .setConfirm(R.string.Hiya_second_confirm_nation_popup_button) {
                        SelectCountryActivity.open(this, startHomeTown)
                    }
                    .show()
                map["type"] = 1
            }
            liveEvent(
                "click",
                "modify_profilepage_hometown",
                map
            )
        }
        // Same rules as homeTownClick, using residenceChange and startResidence.
        infoModel.residenceClick = {
            val map: HashMap<String, Any?> = HashMap()
            if (infoModel.residenceChange.value != true) {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Hiya_editprofile_fail_toast))
                map["type"] = 0
            } else {
                GLAlertDialog.Builder(this)
                    .setMessage(R.string.Hiya_editprofile_popup)
                    .setConfirm(R.string.Hiya_second_confirm_nation_popup_button) {
                        SelectCountryActivity.open(this, startResidence)
                    }
                    .show()
                map["type"] = 1
            }
            liveEvent(
                "click", "modify_profilepage_residence",
                map
            )
        }
    }

    /**
     * Logs edit_gender every time, then opens the picker only when gender is neither 1 nor 2. Once
     * gender is set, this method does nothing further.
     */
    fun showSelectSex() {
        val map: HashMap<String, Any?> = HashMap()
        liveEvent("click", "edit_gender", map)
        if (infoModel.gender.value == 1 || infoModel.gender.value == 2) {
            return
        }
        val items = ArrayList<OptionItem>()
        items.add(
            OptionItem(
                getString(R.string.Boy),
                R.string.Boy
            )
        )
        items.add(
            OptionItem(
                getString(R.string.Girl),
                R.string.Girl
            )
        )
        SelectBottomSheet(this, object : OnSheetItemClickListener {
            override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                // The code maps Boy to 2 and Girl to 1. Only those two items are added, so the 0
                // branch covers only other tags.
                val gender = when (tag) {
                    R.string.Boy -> {
                        2
                    }
                    R.string.Girl -> {
                        1
                    }
                    else -> {
                        0
                    }
                }
                // The first request uses query = 1. If the callback returns a message, it is
                // shown, and only Save sends the same gender again with query = 0. Cancel leaves
                // gender unchanged. With no message, the first response is saved directly.
                infoModel.updateMes(
                    5,
                    gender = gender,
                    query = 1
                ) { json, s ->
                    if (s != null) {
                        GLAlertDialog.Builder(this@EditInfoActivity_V2)
                            .setMessage(s)
                            .setCancel(R.string.cancel) {
                            }
                            .setConfirm(R.string.Save) {
                                infoModel.updateMes(5, gender = gender, query = 0) { json2: MemberJson?, _: String? ->
                                    saveName(json2)
                                }
                            }.show()
                    } else {
                        saveName(json)
                    }
                }
            }
        }).apply {
            addItems(items)
        }.showOption()
    }

    fun openGuideSheet() {
        // Walks guideList one entry per call, with i as the cursor. Once i reaches the size
        // (including an empty or null list), nothing more opens. Codes 2, 4 and 6 open a sheet and
        // advance from its callback. Codes 1, 3 and 5 only advance the cursor and move on to the
        // next step.
        if ((infoModel.guideList.value?.size ?: 0) <= i) {
            return
        }
        when (infoModel.guideList.value!![i]) {
            1 -> {
                i++
                openGuideSheet()
            }
            2 -> {
                // The sheet's trailing lambda advances the guide. Saving a name here reloads
                // without setting flushEvent, so setEvent logs nothing and save_step_edit with
                // step 2 is logged instead.
                ChangeNameSheet(this, 1) {
                    i++
                    openGuideSheet()
                }.apply {
                    updateLister = {
                        infoModel.name.value = it
                        infoModel.needFlush.value = true
                        val map: HashMap<String, Any?> = HashMap()
                        map["step"] = 2
                        liveEvent("click", "save_step_edit", map)
                    }
                }.showOption()
            }
            3 -> {
                i++
                openGuideSheet()
            }
            4 -> {
                // Same as step 2, for bio, logging step 4.
                ChangeBioSheet(this, 1) {
                    i++
                    openGuideSheet()
                }.apply {
                    updateLister = {
                        infoModel.bio.value = it
                        infoModel.needFlush.value = true
                        val map: HashMap<String, Any?> = HashMap()
                        map["step"] = 4
                        liveEvent("click", "save_step_edit", map)
                    }
                }.showOption()

            }
            5 -> {
                i++
                openGuideSheet()
            }
            6 -> {
                // Opened with isGuide = 1. The cursor advances only when onReturn gives type 2,
                // the user is logged in and the profile fetch succeeds. Otherwise i stays put, and
                // the next guideList assignment opens this step again.
                OpenPerfectUserUtils.openTag(this,
                    onReturn = { type: Int, _: String? ->
                        if (type == 2) {
                            if (AccountManager.getInstance().isLogin(this)) {
                                accountApi.accountProfile().mainThread()
                                    .compose(bindUntilEvent())
                                    .progressSubscribe(onNext = { json: MemberJson? ->
                                        infoModel.tags.value = json?.impressions
                                        infoModel.needFlush.value = true
                                        AccountManager.getInstance().saveToPreference(json)
                                        i++
                                        openGuideSheet()
                                        val map: HashMap<String, Any?> =
                                            HashMap()
                                        map["step"] = 6
                                        liveEvent("click", "save_step_edit", map)
                                        EventBus.getDefault().post(UpdateAccountEvent(json))
                                    }
                                )
                            }
                        }
                    },
                    isGuide = 1)
            }
            else -> {

            }
        }
    }


    companion object {
        /**
         * "from" is read back for the show event. A "type" of 4 makes onResume open the gender
         * picker.
         */
        fun open(context: Context, from: String? = null, type: Int? = null) {
            val intent = Intent(context, EditInfoActivity_V2::class.java)
            intent.putExtra("from", from)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    /**
     * Asks for storage and camera permissions, sending the user to settings if needed. Once they
     * are granted, the picker allows GIF avatars only when IS_CAN_GIF_AVATAR was set by setData.
     * The result comes back to onActivityResult under reqCodeSelectPicture.
     */
    fun openImage() {
        PermissionProxy.with(this, object : PermissionProxyListener {
            override fun onGranted() {
                if (HiyaConstants.IS_CAN_GIF_AVATAR) {
                    MatisseHelper.openForSingleAvatar(
                        this@EditInfoActivity_V2,
                        reqCodeSelectPicture,
                        MatisseActivity::class.java
                    )
                } else {
                    MatisseHelper.openForSingleStaticImageSelect(
                        this@EditInfoActivity_V2,
                        reqCodeSelectPicture,
                        MatisseActivity::class.java
                    )
                }
            }

            override fun onDenied(permissions: List<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
            }

            override fun onSettingBack() {}
        })
            .title(getString(R.string.turn_on_storage_to_preview_images))
            .permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .needGoSetting(true)
            .start()
    }

    /**
     * Request code given to the picker and matched in setSelectMedia.
     */
    private val reqCodeSelectPicture: Int = 122
    /**
     * Holds the chosen media between the picker result and the crop result, where its path is
     * replaced by the cropped file.
     */
    private var temp: LocalMedia? = null

    /**
     * Only RESULT_OK and 96 are handled. Any other result code, such as a cancel, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                setSelectMedia(data, requestCode)
            }
            // crop error
            96 -> {
                ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
            }
        }
    }

    /**
     * set select media
     */
    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        if (data == null) return
        if (requestCode == reqCodeSelectPicture) {
            // The mime type of the first entry decides the path. GIF and WebP upload directly, and
            // anything else goes to cropping.
            val selectMedia = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            if (selectMedia.isNNNEmpty()) {
                // Static images go through a square crop before upload. GIF and WebP skip
                // cropping and are uploaded directly.
                if (selectMedia[0].mimeType != MimeType.GIF.mMimeTypeName && selectMedia[0].mimeType != MimeType.WEBP.mMimeTypeName) {
                    // Entries with type 1 are skipped, and the first other entry starts a crop and
                    // returns, so at most one crop is started.
                    for (media in selectMedia) {
                        if (media.type == 1) {
                            continue
                        }
                        temp = media
                        val mediaUrl: String = media.path
                        try {
                            // The path gets a file scheme, and the crop output goes to the temp
                            // directory under the same file name. The square crop is sized to the
                            // screen width.
                            val uri: Uri = Uri.parse("file://$mediaUrl")
                            if (uri.path != null) {
                                val file = File(uri.path!!)
                                val destination: Uri =
                                    Uri.fromFile(File(AppInstances.getPathManager().tmpFilePath, file.name))
                                if (uri.isAbsolute) {
                                    val w: Int = resources.displayMetrics.widthPixels
                                    Crop.squareCrop(
                                        this,
                                        uri,
                                        destination,
                                        w,
                                        getString(R.string.tailor_the_cover)
                                    )
                                    return
                                }
                            }
                            // A null path, a non-absolute uri or any exception ends here without
                            // an upload or a message.
                            return
                        } catch (e: Exception) {
                            return
                        }
                    }
                    return
                }
                // Direct upload for GIF and WebP. The uploaded member is applied with
                // isHistoryAvator false.
                temp = selectMedia[0]
                LoadingAvatarSheet(this, temp, updateLister = { json ->
                    json?.member?.let { setAvatorDataAndEvent(it,false) }
                }).showOption()
            }
        } else if (requestCode == 69) {
            if (temp != null) {
                val output: Uri? = Crop.getOutput(data)
                // The media's path is replaced with the cropped file's path, which is null if the
                // output is missing, and then the same upload sheet runs.
                temp?.path = (output?.path)
                LoadingAvatarSheet(this, temp, updateLister = { json ->
                    json?.member?.let { setAvatorDataAndEvent(it,false) }
                }).showOption()
            }
        }
    }

    /**
     * Applies a new avatar to the view model and to the cached avatar_urls and arty_photos,
     * persists the account and triggers a reload. Separate events mark history and fresh uploads.
     * Their me_complete is the value from before the reload.
     */
    fun setAvatorDataAndEvent(member:MemberJson, isHistoryAvator:Boolean) {
        infoModel.avaUrl.value = member.avatar_urls
        AccountManager.getInstance().account.userInfo.avatar_urls = member.avatar_urls
        AccountManager.getInstance().account.userInfo.arty_photos = member.arty_photos
        AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
        infoModel.needFlush.value = true
        val map: HashMap<String, Any?> = HashMap()
        if(isHistoryAvator){
            map["me_complete"] = infoModel.percent.value
            liveEvent("click", "history_head_save_success", map)
        }else{
            map["me_complete"] = infoModel.percent.value
            liveEvent("click", "head_save_success", map)
        }
    }

    /**
     * Despite its name, it stores gender: the server's value, or 0 if missing. flushEvent 4 makes
     * the reload log gender_saved, and RefreshMemberEvent with the current account id is posted on
     * the EventBus.
     */
    fun saveName(json: MemberJson?) {
        infoModel.gender.value = json?.gender ?: 0
        infoModel.needFlush.value = true
        infoModel.flushEvent = 4
        AccountManager.getInstance().account.userInfo.gender = json?.gender
        AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
        EventBus.getDefault()
            .post(RefreshMemberEvent(AccountManager.getInstance().id, true))
    }
}
