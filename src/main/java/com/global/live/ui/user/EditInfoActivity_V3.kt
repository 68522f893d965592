/*
 * Shows and edits the signed-in member's profile: avatar, name, gender, birthday, hometown, bio,
 * tags and a photo wall of up to six images. refresh() loads the member from the server into
 * curMember and fills the photo wall. setData() renders every other field from curMember and
 * fetches the completion rate, the reward flag and the gender-change flag. Each row click opens a
 * sheet, dialog, picker or activity; its result calls the account API, writes the new value into
 * curMember (and for most fields into the cached account), then calls setData() again. Picked
 * images return through onActivityResult and setSelectMedia under request codes 101 and 122 and
 * their crop codes 102 and 123, with temp carrying the picked media from pick to crop result.
 */
package com.global.live.ui.user

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.MimeType
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.FlagJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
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
import com.global.live.ui.user.event.RefreshMemberEvent
import com.global.live.ui.user.sheet.ChangeBioSheet
import com.global.live.ui.user.sheet.ChangeNameSheet
import com.global.live.ui.user.sheet.HistoricalAvatarSheet
import com.global.live.ui.user.sheet.LoadingAvatarSheet
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.FlowLayout
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.RtlImageView
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.imagesdrag.EditImageView
import com.global.live.widget.user.AvatarView
import com.solvevio.image.crop.Crop
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import com.xl.basic.coreutils.log.XLLog
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The activity is its own click listener. onClick matches the clicked view against findViewById
 * results by identity, so each view registered in onCreate needs a matching branch in onClick.
 */
class EditInfoActivity_V3 : BaseActivity(),View.OnClickListener {

    companion object{
        fun open(context: Context, from: String? = null, type: Int? = null){
            val intent = Intent(context, EditInfoActivity_V3::class.java)
            intent.putExtra("from", from)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    /**
     * Set from show_gender_update in each profileReward reply inside setData. It is cleared as
     * soon as a gender is confirmed, so a second change is refused until the next setData reloads
     * the flag.
     */
    var isCanChangeGender: Boolean = false
    private val accountApi by lazy { AccountApi() }
    /**
     * Image id of the most recent photo-wall upload, which is also appended to localMedias.
     */
    var mImgID: Long = 0
    /**
     * Media picked in the image picker, held until its crop result or upload. setSelectMedia
     * replaces its path with the cropped file's path.
     */
    private var temp: LocalMedia? = null
    /**
     * Starts as the cached account user info and is replaced by the server copy when refresh()
     * succeeds. setData renders only from this field.
     */
    var curMember: MemberJson = AccountManager.getInstance().userInfo
    /**
     * Photo wall contents. setImgList rebuilds it from socialize_photos, and updatePhotos sends
     * every entry's imgId as the full new list.
     */
    var localMedias = arrayListOf<LocalMedia>()
    /**
     * Picker request code for the avatar. Its crop result comes back with 123, this value plus
     * one.
     */
    private val reqCodeSelectPicture = 122

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_info_v3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(window, false)
        // Pushes the content down by the status bar height so it starts below the bar.
        val topMargin = StatusBarHeightUtil.getStatusBarHeight(this)
        val viewParams = findViewById<LinearLayout>(R.id.ll_content).layoutParams as FrameLayout.LayoutParams
        viewParams.topMargin = topMargin

        // Registered in onCreate because result launchers must be registered before the activity
        // is started; the hometown row launches it. On success it sends the chosen region code and
        // country name, marks the hometown as no longer editable in both the cached account and
        // curMember, then re-renders.
        startHomeTown = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val flagJson = it.data?.getParcelableExtra<FlagJson>("kRegionCode")

                accountApi.updateMemberCountry(0, flagJson?.region_code, flagJson?.country, "info_v2")
                    .mainThread()
                    .progressSubscribe({
                        AccountManager.getInstance().userInfo.allow_update_hometown = false
                        curMember.allow_update_hometown = false
                        AccountManager.getInstance().userInfo.hometown_country_name = flagJson?.country
                        curMember.hometown_country_name = flagJson?.country
                        setData()
                        ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Hiya_editprofile_success_toast))
                    })
            }
        }
        findViewById<RtlImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_avatar).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_name).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_gender).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_birthday).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_home).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_bio).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_tag).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_get_reward).setOnClickListener(this)

        //图片墙
        findViewById<EditImageView>(R.id.iv_img_list)._maxPictureCount = 6
        // Picks from the photo wall use request code 101, so setSelectMedia crops them with 102
        // and uploads on that result.
        findViewById<EditImageView>(R.id.iv_img_list).requestCodeChoose = 101
        findViewById<EditImageView>(R.id.iv_img_list)
            .setOnPicturesListener(object : EditImageView.OnPicturesListener {

                override fun onItemClick(item: LocalMedia?, position: Int) {

                }

                // Sends the editor's current list of image ids without reloading the member, then
                // shows the count against the cap of 6.
                override fun onUpdate(data: MutableList<LocalMedia>?) {
                    XLLog.d("setOnPicturesListener", "onUpdate== ${data?.size}")
                    updatePhotosNotRefresh(data)
                    findViewById<TextView>(R.id.tv_img_cnt).text = resources.getString(R.string.habi_photo_wall_count, (data?.size ?: 0).toString(), "6")
                }

                // Finds the entry whose path equals the deleted item's path; with duplicate paths,
                // the last match wins. The remaining ids are sent and the member is reloaded,
                // which rebuilds the wall from the server.
                override fun onItemDelete(item: LocalMedia?, position: Int) {
                    var i = -1
                    localMedias.withIndex().forEach {
                        if(item?.path == it.value.path){
                            i = it.index
                        }
                    }
                    if(i != -1) {
                        localMedias.removeAt(i)
                    }
                    updatePhotos()
                }

            })
        // Loads the member from the server; the photo wall fills only when this returns.
        refresh()
    }

    override fun onResume() {
        super.onResume()
        // Re-renders on every resume, which also repeats the profileReward request. Values changed
        // on other screens and the current completion rate therefore show on return.
        setData()
    }

    /**
     * Renders all fields from curMember, so callers change curMember first and then call this.
     */
    fun setData() {
        findViewById<AvatarView>(R.id.avatar_view).setAvatar(curMember.avatar_urls)
        findViewById<TextView>(R.id.tv_nick_name).text = curMember.name
        // Gender 1 shows Girl and 2 shows Boy; any other value, or null, shows an empty string.
        findViewById<TextView>(R.id.tv_gender).text = if(curMember.gender == 1){
            resources.getString(R.string.Girl)
        }else if(curMember.gender == 2){
            resources.getString(R.string.Boy)
        }else{
            ""
        }
        // birth is in seconds, so multiplying by 1000 gives the milliseconds that DateUtils
        // formats. A null birth leaves the text null.
        findViewById<TextView>(R.id.tv_birthday).text = curMember.birth?.let { DateUtils.getDateTime(it * 1000, "yyyy-MM-dd") }
        findViewById<TextView>(R.id.tv_home).text = curMember.hometown_country_name
        // When isNNNEmpty holds, the bio shows in TC_1; otherwise the Add_Bio prompt shows in
        // MC_1.
        if(curMember.sign.isNNNEmpty()){
            findViewById<TextView>(R.id.tv_bio).text = curMember.sign
            findViewById<TextView>(R.id.tv_bio).setTextColor(resources.getColor(R.color.TC_1))
        }else{
            findViewById<TextView>(R.id.tv_bio).text = resources.getString(R.string.Add_Bio)
            findViewById<TextView>(R.id.tv_bio).setTextColor(resources.getColor(R.color.MC_1))
        }
        if(curMember.impressions.isNNNEmpty()){
            findViewById<TextView>(R.id.tv_add_tag).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_add_tag).visibility = View.VISIBLE
        }

        // Clears the tag views first so repeated calls don't stack duplicates, then inflates one
        // item per impression.
        findViewById<FlowLayout>(R.id.ll_tag_list).removeAllViews()
        curMember.impressions?.forEach {
            val inflate = LayoutInflater.from(this).inflate(R.layout.item_edit_profile_tag, null)
            inflate.findViewById<TextView>(R.id.tv_tag).text = it.words
            findViewById<FlowLayout>(R.id.ll_tag_list).addView(inflate)
        }

        accountApi.profileReward().mainThread().compose(bindUntilEvent())
            .progressSubscribe({
                isCanChangeGender = (it?.show_gender_update) ?: false
                // Bar width is the background width times cur_rate / 100. For example, a 600 px
                // background at 40 percent gives 240 px. A missing rate gives 0, and if the
                // background has not been laid out yet its width is 0, so the bar is 0 too.
                findViewById<View>(R.id.view_progress_result).layoutParams = findViewById<View>(R.id.view_progress_result).layoutParams.also { layoutParams ->
                    layoutParams.width = (findViewById<View>(R.id.view_progress_bg).width * ((it?.cur_rate ?: 0)/100F)).toInt()
                }
                findViewById<AutoResizeTextView>(R.id.tv_percent).text = "${resources.getString(R.string.Data_inter)} ${it?.cur_rate}%"
                // INVISIBLE rather than GONE keeps the button's space reserved in the layout.
                findViewById<TextView>(R.id.tv_get_reward).visibility = if(it?.show_reward == true) View.VISIBLE else View.INVISIBLE
            })
    }

    /**
     * Asks for storage and camera permission first. Only when granted does it open the picker with
     * request code 122, allowing animated avatars only when IS_CAN_GIF_AVATAR is set.
     */
    fun openImage(){
        PermissionProxy.with(this, object : PermissionProxyListener{
            override fun onGranted() {
                if (HiyaConstants.IS_CAN_GIF_AVATAR) {
                    MatisseHelper.openForSingleAvatar(this@EditInfoActivity_V3, reqCodeSelectPicture, MatisseActivity::class.java)
                } else {
                    MatisseHelper.openForSingleStaticImageSelect(this@EditInfoActivity_V3, reqCodeSelectPicture, MatisseActivity::class.java)
                }
            }

            override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
            }

            override fun onSettingBack() {

            }

        }).title(getString(R.string.turn_on_storage_to_preview_images))
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            .needGoSetting(true)
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode, not requestCode. Any RESULT_OK goes to setSelectMedia, which
        // sorts by request code; result code 96 only shows a toast.
        when (resultCode) {
            RESULT_OK -> setSelectMedia(data, requestCode)
            96 -> ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
            else -> {
            }
        }
    }

    /**
     * Request codes form pairs: 122 is the avatar pick and 123 its crop; 101 is the photo-wall
     * pick and 102 its crop. A null Intent ends handling for every code.
     */
    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        if (data == null) {
            return
        }
        if (requestCode == 101 || requestCode == reqCodeSelectPicture) {
            val arrayList = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            if (arrayList.isNNNEmpty()) {
                // Only the first item's MIME type picks the branch. A GIF or WEBP first item is
                // kept in temp and uploaded as it is, with no crop.
                if (arrayList[0].mimeType == MimeType.GIF.mMimeTypeName || arrayList[0].mimeType == MimeType.WEBP.mMimeTypeName) {
                    temp = arrayList[0]
                    // From the avatar picker, the GIF or WEBP goes straight to the avatar sheet;
                    // from the photo wall, it is uploaded.
                    if (requestCode == reqCodeSelectPicture) {
                        LoadingAvatarSheet(this, temp) {
                            it?.member?.apply {
                                setAvatorDataAndEvent(this, false)
                            }
                        }.showOption()
                    } else {
                        sendImageToServer()
                    }
                } else {
                    // Only the first non-video item is cropped, because the loop returns after it.
                    // If every item is a video, nothing happens.
                    for (media in arrayList) {
                        // skip videos
                        if(media.type == 1){
                            continue
                        }
                        temp = media
                        val file = temp!!.path
                        try {
                            // Builds a file URI from the raw path and targets a same-named file in
                            // the temp directory for the crop output.
                            val from = Uri.parse("file://$file")
                            if (from.path != null) {
                                val input = File(from.path!!)
                                val data1 = Uri.fromFile(File(AppInstances.getPathManager().tmpFilePath, input.name))
                                // The crop request code is requestCode + 1, so the avatar flow
                                // resumes at 123 and the photo-wall flow at 102. Exceptions while
                                // building the URIs are swallowed and the pick is dropped.
                                if (from.isAbsolute) {
                                    Crop.squareCrop(this, from, data1, resources.displayMetrics.widthPixels, getString(R.string.tailor_the_cover), requestCode + 1)
                                }
                            }
                        } catch (e: Exception) {
                        }
                        return
                    }
                }
            }
        } else if (requestCode == reqCodeSelectPicture + 1) {
            if (temp != null) {
                val output = Crop.getOutput(data)
                temp?.path = output?.path
                LoadingAvatarSheet(this, temp) {
                    it?.member?.apply {
                        setAvatorDataAndEvent(this, false)
                    }
                }.showOption()
            }
        } else if (requestCode == 102) {
            if (temp != null) {
                val output = Crop.getOutput(data)
                temp?.path = output?.path
                sendImageToServer()
            }
        }
    }

    /**
     * Uploads temp on its own under "avatar". On success, the first returned image id becomes a
     * new wall entry holding only that id, and updatePhotos sends the full id list and reloads.
     * Failures show a toast and emptyView's error state.
     */
    private fun sendImageToServer() {
        if (temp == null) return
        val uploader = Uploader("avatar")
        val arrayList = ArrayList<LocalMedia>()
        arrayList.add(temp!!)
        uploader.upload(arrayList, "avatar", null, object : UploadFinishCallback {
            override fun onUploadFinished(videoIds: MutableList<Long>?, imgIds: MutableList<Long>?, medias: java.util.ArrayList<LocalMedia>?) {
                // A null or empty id list is ignored, leaving the wall unchanged.
                if (!imgIds.isNullOrEmpty()) {
                    mImgID = imgIds[0]
                    val media = LocalMedia()
                    media.imgId = mImgID
                    localMedias.add(media)
                    updatePhotos()
                }
            }

            override fun onUploadFailed(e: Throwable) {
                ToastUtil.showLENGTH_SHORT(e)
                emptyView?.showError()
            }
        })
    }

    /**
     * Sends ids in localMedias order, so the server's wall order follows the list. Success reloads
     * the member and rebuilds the wall.
     */
    fun updatePhotos(){
        val jSONArray = JSONArray()
        localMedias.forEach {
            jSONArray.put(it.imgId)
        }
        accountApi.update_socialize_image(jSONArray).mainThread().compose(bindUntilEvent()).progressSubscribe({
            refresh()
        }){

        }
    }

    /**
     * Used by the wall view's onUpdate, whose own list already matches what is shown, so no reload
     * follows. Errors are ignored.
     */
    fun updatePhotosNotRefresh(data: MutableList<LocalMedia>?){
        val jSONArray = JSONArray()
        data?.forEach {
            jSONArray.put(it.imgId)
        }
        accountApi.update_socialize_image(jSONArray).mainThread().compose(bindUntilEvent()).progressSubscribe({
        }){

        }
    }

    /**
     * Replaces curMember with the server copy and rebuilds the photo wall. It does not call
     * setData, so other fields update on the next setData. Errors show a long toast.
     */
    private fun refresh(update: Boolean = true) {
        accountApi.accountInit(curMember.id, "edit_info").mainThread().compose(bindUntilEvent())
            .subscribe({
                curMember = it
                setImgList(update)
            }) {
                ToastUtil.showLENGTH_LONG(it)
            }
    }

    /**
     * Keeps the screen and the stored account in step. curMember gets the new avatar, the cached
     * user info gets both avatar_urls and arty_photos, and that info is saved.
     */
    fun setAvatorDataAndEvent(member: MemberJson, isHistory: Boolean){
        curMember.avatar_urls = member.avatar_urls
        setData()
        AccountManager.getInstance().account.userInfo.avatar_urls = member.avatar_urls
        AccountManager.getInstance().account.userInfo.arty_photos = member.arty_photos
        AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
    }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var startHomeTown:ActivityResultLauncher<Intent>


    /**
     * Applies the server-returned gender to curMember and the cached account, saves it, and posts
     * RefreshMemberEvent with the account id. A null member sets gender to null.
     */
    fun saveName(it: MemberJson?){
        curMember.gender = it?.gender
        AccountManager.getInstance().account.userInfo.gender = it?.gender
        setData()
        AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
        EventBus.getDefault().post(RefreshMemberEvent(AccountManager.getInstance().id, true))
    }

    override fun onClick(v: View?) {
        when(v){
            findViewById<RtlImageView>(R.id.iv_left) -> {
                onBackPressed()
            }
            // Offers Album, which goes through openImage, or Historical avatar, whose sheet
            // applies the chosen member's avatar. Each option's string resource id doubles as its
            // tag.
            findViewById<FrameLayout>(R.id.fl_avatar) -> {
                liveEvent(this, "click", "head_edit", HashMap<String, Any>())
                val optionItems: ArrayList<BaseSelectBottomSheet.OptionItem> = arrayListOf()
                optionItems.add(BaseSelectBottomSheet.OptionItem(getString(R.string.Album), R.string.Album))
                optionItems.add(BaseSelectBottomSheet.OptionItem(getString(R.string.Historical_avatar), R.string.Historical_avatar))
                val selectBottomSheet = SelectBottomSheet(this, object : BaseSelectBottomSheet.OnSheetItemClickListener {
                    override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                        when (tag) {
                            R.string.Album -> {
                                openImage()
                            }
                            R.string.Historical_avatar -> {
                                HistoricalAvatarSheet(this@EditInfoActivity_V3, {
                                    it?.member?.apply {
                                        setAvatorDataAndEvent(this, true)
                                    }
                                }).showOption()
                            }
                        }
                    }

                })
                selectBottomSheet.addItems(optionItems)
                selectBottomSheet.showOption()
            }

            // The sheet's callback only updates curMember's name and re-renders.
            findViewById<LinearLayout>(R.id.ll_name) -> {
                ChangeNameSheet(this).apply {
                    updateLister = {
                        curMember.name = it
                        setData()
                    }
                }.showOption()
                liveEvent(this, "click", "edit_nickname", HashMap<String, Any>())
            }
            findViewById<LinearLayout>(R.id.ll_gender) -> {
                showSelectSex()
            }
            findViewById<LinearLayout>(R.id.ll_birthday) -> {
                liveEvent(this, "click", "edit_birthday", HashMap<String, Any>())
                // The picker range is 1950-01-01 to now. A missing birthday, or one before the
                // lower bound, opens the picker at the fixed date 1999-03-18.
                val minSelectTime = DateUtils.getDateTimeLong("1950-1-1", "yyyy-MM-dd")
                var default = if(null == curMember.birth) null else curMember.birth!! * 1000L
                if(null == default || default < minSelectTime){
                    default = DateUtils.getDateTimeLong("1999-03-18", "yyyy-MM-dd")
                }

                // The picked date is sent in seconds (millis / 1000) with typ 3. The reply's birth
                // is stored in curMember, falling back to 0 when absent, and in the cached
                // account, which is then saved.
                val datePickerDialog = DatePickerDialog(this, R.style.ZuiyouTheme_DatePickerTheme, { _, year, month, dayOfMonth ->
                    updateMes(3, birth = DateUtils.getTimeMillsByYearMonthDay(year, month, dayOfMonth) / 1000){it, error ->
                        curMember.birth = it?.birth ?: 0
                        setData()
                        AccountManager.getInstance().account.userInfo.birth = it?.birth
                        AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
                    }
                }, DateUtils.getYear(default), DateUtils.getMonth(default), DateUtils.getDay(default))
                datePickerDialog.datePicker.minDate = minSelectTime
                datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
                datePickerDialog.show()
            }
            findViewById<LinearLayout>(R.id.ll_home) -> {
                val map = HashMap<String, Any>()
                // Only an explicit false blocks the change; a null flag opens the confirm dialog.
                // The analytics type is 0 when blocked and 1 when allowed.
                if(curMember.allow_update_hometown == false){
                    ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Hiya_editprofile_fail_toast))
                    map["type"] = 0
                }else{
                    GLAlertDialog.Builder(this)
                        .setMessage(R.string.Hiya_editprofile_popup)
                        .setConfirm(R.string.Hiya_second_confirm_nation_popup_button){
                            SelectCountryActivity.open(this, startHomeTown)
                        }.show()
                    map["type"] = 1
                }

                liveEvent(this, "click", "modify_profilepage_hometown", map)
            }
            findViewById<LinearLayout>(R.id.ll_bio) -> {
                ChangeBioSheet(this).apply {
                    updateLister = {
                        curMember.sign = it
                        setData()
                    }
                }.showOption()
                liveEvent(this, "click", "edit_bio", HashMap<String, Any>())
            }
            findViewById<LinearLayout>(R.id.ll_tag) -> {
                EditInfoTagsActivity.open(this)
            }
            findViewById<TextView>(R.id.tv_get_reward) -> {
                // Claims the reward. On success the button hides until a later setData shows it
                // again.
                accountApi.recProfileReward(0).mainThread().compose(bindUntilEvent())
                    .progressSubscribe({
                        ToastUtil.showLENGTH_SHORT(R.string.Habi_profile_edit_get_reward_success)
                        findViewById<TextView>(R.id.tv_get_reward).visibility = View.INVISIBLE
                    })
            }
        }
    }

    override fun initView() {

    }

    /**
     * Clears localMedias before rebuilding so entries are never duplicated. Each photo keeps its
     * low-resolution URL as path, plus its id and status, with 0 for a missing id or status.
     */
    fun setImgList(update: Boolean = true){
        localMedias.clear()
        curMember?.socialize_photos?.forEach {
            val localMedia = LocalMedia()
            localMedia.path = it.image?.lowResolution
            localMedia.imgId = it.image?.id ?: 0
            localMedia.socializeStatus = it.status ?: 0
            localMedias.add(localMedia)
        }
        findViewById<EditImageView>(R.id.iv_img_list).setData(localMedias)
    }

    fun showSelectSex(){
        liveEvent(this, "click", "edit_gender", HashMap<String, Any>())
        if(isCanChangeGender){
            // Opens the sheet preselected with the cached gender, or 1 when unset.
            val selectGenderSheet = SelectGenderSheet(this, AccountManager.getInstance().userInfo.gender ?: 1)
            // The flag is cleared before the request, so the sheet cannot start a second change.
            // The first request sends typ 5 with query 1. If the reply carries dress_msg, it is
            // shown, and Save repeats the request with query 0; only that second reply is applied.
            // Without dress_msg, the first reply is applied at once.
            selectGenderSheet.onConfirm = { gender ->
                isCanChangeGender = false
                updateMes(5, 1, gender = gender){json, dress ->
                    if(null != dress){
                        GLAlertDialog.Builder(this)
                            .setMessage(dress)
                            .setCancel(R.string.cancel){

                            }
                            .setConfirm(R.string.Save){
                                updateMes(5, 0, gender = gender){json, dress ->
                                    saveName(json)
                                }
                            }.show()
                    }else{
                        saveName(json)
                    }
                }
            }
            selectGenderSheet.showOption()
        }else{
            ToastUtil.showLENGTH_SHORT(R.string.Gender_cannot_be_changed)
        }
    }

    /**
     * Sends one profile update through updateV2; callers pass typ 3 with birth and typ 5 with
     * gender. Only success invokes the callback, with the reply's member and dress_msg, either of
     * which may be null.
     */
    fun updateMes(typ: Int, query: Int = 0, cover_id: Long? = null,  name:String? = null,  birth: Long? = null,  sign: String? = null, gender: Int? = null, success:((MemberJson?, dressMsg: String?) -> Unit)? = null){
        accountApi.updateV2(typ, query, cover_id, name, birth, sign, gender).mainThread().progressSubscribe({
            success?.invoke(it?.member, it?.dress_msg)
        })
    }
}
