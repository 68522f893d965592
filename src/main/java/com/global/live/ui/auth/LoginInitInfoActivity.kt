/*
 * Collects a new account's avatar, nickname, gender, birthday, country and optional invitation
 * code, then hands them to the next registration step. initView reads the temporary token, id and
 * optional bind JSON from the intent, fills the form from them, and wires every control. Each edit
 * that affects completeness calls checkRegionLogin, and its result is stored as the selected state
 * of iv_login_next, which next() requires before moving on. A picked image goes through the
 * picker, the square crop and an upload, while a random default avatar is sent only as its id.
 * initInfo submits the final profile, stores the account and posts a LoginEvent.
 */
package com.global.live.ui.auth

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.download.FileDownloadManager
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.thanZero
import com.global.base.json.live.FlagJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.DateUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.FileUtil
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.PermissionEvent
import com.global.live.analytics.liveEvent
import com.global.live.api.ServerHelper
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.common.AppController
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.auth.adapter.CountryAdapter
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.picker.LoginSelectCountryActivity
import com.global.live.ui.picker.SelectCountryActivity
import com.global.live.ui.webview.MlWebView
import com.global.live.utils.DayActiveEventUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.RtlEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLabelTextView
import com.solvevio.auth.SocialApi
import com.solvevio.image.crop.Crop
import com.solvevio.json.JSON
import com.solvevio.network.ClientErrorException
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import com.xl.basic.coreutils.log.XLLog
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlin.random.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LoginInitInfoActivity : BaseActivity(), View.OnClickListener, SoftInputMonitor.Listener {
    /**
     * Created on first use, so screens that never reach a network call build no AccountApi.
     */
    private val accountApi: AccountApi by lazy { AccountApi() }
    /**
     * Request code for the image picker; setSelectMedia compares against it to tell picker results
     * from crop and region results.
     */
    private val reqCodeSelectPicture = 100
    private val kPhotoMaxSaveSideLen = 800

    /**
     * Request code for the country picker opened from tv_switch_flag; its result comes back
     * through setSelectMedia and setFlag.
     */
    private val REQUEST_CODE_REGION = 704
    /**
     * -1 means unset; setGender stores 1 for the girl choice and 2 for the boy choice, and next()
     * refuses to continue while it is negative.
     */
    private var gender = -1
    var token:String? = ""
    var mid:Long = 0

    /**
     * Upper bound on the nickname as measured by StringUtil.length; the nickname watcher rolls
     * back any growth past it.
     */
    private val MAX_NAME_COUNT = 25
    var loginBindJson:String? = null
    var opentype: Int = 0
    var flagJson : FlagJson? = null

    /**
     * Deleted in onDestroy through FileUtil.deleteFileRx.
     */
    var cacheFilePath :String? = null

    /**
     * Birthday in epoch milliseconds; initInfo divides it by 1000 before sending, so the server
     * receives seconds.
     */
    private var birth :Long? = null  //用户输入出生年月日
    var countryAdapter: CountryAdapter? = null
    var detectCountry :Long? = null
    var isNeedSelectCountry = false
    var show_secrecy = false
    var isPreLoad = false
    /**
     * Result launcher for the hometown picker; its callback stores homeFlag and refreshes the
     * hometown row through checkCountrySelect.
     */
    lateinit var startHomeTown: ActivityResultLauncher<Intent>
    var homeFlag :FlagJson? = null
    val sortedFlagList = LiveConfig.sortedFlagList
    /**
     * Set at the start of initView; every analytics event here reports stay_time as now minus this
     * value.
     */
    var startTime = 0L
    var avatar_type = ""
    var gender_type = ""
    var oriNick = ""
    /**
     * Incremented on every nickname change, including the programmatic setText calls made by the
     * length rollback.
     */
    protected var editCount: Int = 0
    var resetText = false //true 表示输入超出最大限制弹框，不在maxNameCount以内，需要设置回原有的文字
    /**
     * Last nickname accepted by the length check; it is the text restored when the user types past
     * MAX_NAME_COUNT.
     */
    var oldString :String? = null
    var isSelectImg = false
    var is_active = false

    /**
     * 頭像ID
     */
    private var mAvatarID: Long = 0L

    /**
     * Passed through unchanged from the intent to initInfo.
     */
    private var suitId = 0L

    /**
     * Local image chosen or prepared for the avatar. A non-null value counts as having an avatar,
     * and the crop result path is written into it.
     */
    internal var temp : LocalMedia ?= null

    private var isBoy = false

    private var avatarPath = ""
    /**
     * Earliest date the birthday picker allows.
     */
    val minDate = DateUtils.getDateTimeLong("1950-1-1", "yyyy-MM-dd")
    //默认18岁
    val defaultBir = System.currentTimeMillis() - 567648000000L

    /**
     * Reads the intent extras, copies the temporary credentials into AccountManager so other
     * screens can use them before login completes, and prefills the form. Precedence runs as
     * follows: avatarPath always wins and fixes gender through setDress, then the bind JSON avatar
     * and gender, and with neither the form starts empty.
     */
    override fun initView() {
        startTime = System.currentTimeMillis()
        StatusBarCompat.setLightStatusBar(window, false)
        // Pushes the content below the status bar by its height, so the light status bar set above
        // does not overlap the form.
        findViewById<FrameLayout>(R.id.fl_content).layoutParams.apply {
            this as FrameLayout.LayoutParams
            topMargin = StatusBarHeightUtil.getStatusBarHeight(this@LoginInitInfoActivity)
        }
        token = intent.getStringExtra("token")
        mid = intent.getLongExtra("mid", 0L)
        loginBindJson = intent.getStringExtra(KEY_BIND_JSON)
        flagJson = intent.getParcelableExtra<FlagJson>(KEY_FLAG)
        suitId = intent.getLongExtra("suitId", 0L)
        avatarPath = intent.getStringExtra("avatarPath")?: ""
        isBoy = intent.getBooleanExtra("isBoy", false)
        detectCountry = intent.getLongExtra("detect_country", 0L)
        isNeedSelectCountry = intent.getBooleanExtra("is_need_select_country", false)
        // These three values are cleared again on successful registration and in onDestroy.
        AccountManager.getInstance().tempId = mid
        AccountManager.getInstance().tempToken = token
        AccountManager.getInstance().flag = flagJson

        findViewById<LinearLayout>(R.id.fl_login_boy).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fl_login_girl).setOnClickListener(this)
        findViewById<WebImageView>(R.id.wiv_cover).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_switch_birthday).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.iv_login_next).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_switch_flag).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_clean).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.tv_login_next).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)


        initListener()

        //默认时间为18周岁
        birth = defaultBir

        if(loginBindJson.isNullOrEmpty().not()) {
            // The bind JSON is parsed without a try block, so malformed text in this extra throws
            // here.
            val jsonJ = org.json.JSONObject(loginBindJson)
            val nickName = jsonJ.optString("nickname")

            opentype = jsonJ.optInt("opentype",0)
            if(nickName.isNotEmpty()) {
                findViewById<RtlEditText>(R.id.et_nick).setText(nickName)
                oriNick = nickName
                findViewById<ImageView>(R.id.iv_clean).visibility = View.VISIBLE
            }

            // This local gender shadows the field; only values 1 and 2 are applied further down,
            // so 0 or the -1 default leaves the form unset.
            val gender = jsonJ.optInt("gender",-1)

            setBirth(defaultBir)

            if (avatarPath.isNotEmpty()) {
                setDress()
            } else{
                val avatar = jsonJ.optString("avatar", "")
                if(avatar.isNotEmpty()) {
                    val avatarId = jsonJ.optLong("avatar_id")
                    // A positive avatar_id means the server already owns the image, so it is shown
                    // straight from the URL; otherwise the URL is downloaded after a storage
                    // permission request.
                    if(avatarId > 0) {
                        mAvatarID = avatarId
                        findViewById<WebImageView>(R.id.wiv_cover).setImageURI(avatar)
                    } else {
                        showAvatar(avatar)
                    }
                }
                if(gender > 0 && gender <= 2) {
                    setGender(gender)
                }
            }
            // Refreshes the next-button state after prefilling, because the nickname, gender and
            // avatar may already make the form complete.
            findViewById<FilletLabelTextView>(R.id.iv_login_next).isSelected = checkRegionLogin()
        } else if (avatarPath.isNotEmpty()) {   //配置默认头像和性别
            setDress()
        } else {
            // gender is still the initial -1 here. Setting -1 clears both gender highlights
            // and leaves gender unset.
            if (gender < 0) {
                setGender(-1)
            }
        }

        setFlag(flagJson)

        findViewById<NestedScrollView>(R.id.nsv_root).viewTreeObserver.addOnGlobalLayoutListener(object:
            ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Removed on the first callback, so setMargin runs only once, with the first
                // measured height of the scroll view.
                findViewById<NestedScrollView>(R.id.nsv_root).viewTreeObserver.removeGlobalOnLayoutListener(this)

                val height = findViewById<NestedScrollView>(R.id.nsv_root).measuredHeight
                setMargin(height)
            }

        })

        liveEvent(this, "show", "register_input_page", hashMapOf("status" to if (show_secrecy) "gender_privacy" else "gender_unknown_item"
            , "h_area_code" to flagJson?.area_code, "h_region_code" to flagJson?.region_code))
        // Posted to a view so it runs after the view is attached. The preload WebView loads only
        // when AppController has a current URL, and isPreLoad marks it for teardown in onPause.
        findViewById<ImageView>(R.id.iv_back).post {
            if (AppController.instance?.curUrl.isNNNEmpty()) {
                val preLoadUrl: String =
                    ServerHelper.getPreLoadHeaderUrl(AppController.instance?.curUrl!!, this)
                isPreLoad = true
                findViewById<MlWebView>(R.id.ml_preload).loadUrl(preLoadUrl)
            }
        }

        // This registration has to happen before the activity is started, so it cannot be moved
        // into a click handler.
        startHomeTown = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                homeFlag = it.data?.getParcelableExtra("kRegionCode")
                checkCountrySelect()
            }
        }

        showInviteCode()

        // Starts keyboard tracking; onSoftInputVisibilityChanged then shifts the content, and
        // onDestroy stops the monitor.
        SoftInputMonitor.from(this)
            .startMonitor(this)
    }

    /**
     * Shows the invitation code field only when the server switch is true. A null response or an
     * error leaves the field hidden.
     */
    private fun showInviteCode() {
        accountApi.get_bd_invite_switch().mainThread()
            .subscribe({ it ->
                if (it != null) {
                    if (it.switch == true) {
                        findViewById<FrameLayout>(R.id.fl_invitation_code).visibility = View.VISIBLE
                    }
                }
            }, {

            })

    }

    /**
     * Called only after a successful hometown pick. It marks tv_login_next selected and shows the
     * chosen flag, and it does nothing while no hometown has been chosen.
     */
    private fun checkCountrySelect() {
        if (homeFlag != null) {
            findViewById<FilletLabelTextView>(R.id.tv_login_next).isSelected = true
        }
        if (homeFlag != null) {
            findViewById<WebImageView>(R.id.iv_home_flag).setImageURI(homeFlag?.url)
        }
    }
    /**
     * Tears down the preload WebView on the first pause after preloading. Once removed from the
     * hierarchy findViewById no longer finds it, so later pauses skip this block.
     */
    override fun onPause() {
        super.onPause()
        if (isPreLoad && findViewById<MlWebView>(R.id.ml_preload) != null && findViewById<MlWebView>(R.id.ml_preload).getParent() != null) {
            findViewById<MlWebView>(R.id.ml_preload).destroy()
            (findViewById<MlWebView>(R.id.ml_preload).getParent() as ViewGroup).removeView(findViewById<MlWebView>(R.id.ml_preload) as View)
        }
    }


    /**
     * Uses the avatar image and gender passed in the intent. The gender row is hidden because the
     * gender is fixed by isBoy (2 when true, 1 otherwise), and the next button moves up to 36dp to
     * fill the gap.
     */
    fun setDress() {

        temp = LocalMedia()
        temp?.type = 2
        temp?.path = avatarPath

        // showAvatar also sets isSelectImg, so this avatar will be uploaded in sendImageToServer
        // rather than sent as a default id.
        showAvatar()

        gender = if (isBoy) 2 else 1
        setGender(gender)
        findViewById<LinearLayout>(R.id.ll_gender).visibility = View.GONE
        (findViewById<FilletLabelTextView>(R.id.iv_login_next).layoutParams as ViewGroup.MarginLayoutParams).topMargin = UIUtils.dpToPx(36f)
    }

    override fun getLayoutResId(): Int = R.layout.activity_login_init_info

    /**
     * Adjusts the avatar's top margin only on short screens under 679dp. Below 612dp it uses a
     * fixed 5dp. From 612dp upward it interpolates from 5dp toward 28dp by (height / 612dp − 1):
     * at 612dp the result is 5dp, and at 679dp it is 23 × 0.1095 + 5 ≈ 7.5dp.
     */
    fun setMargin(height: Int){
        if (height < UIUtils.dpToPx(679f)) {
            val weight1 = UIUtils.dpToPx(5f)
            val heightThreshold = UIUtils.dpToPx(612f)
            if (height < heightThreshold) {
                (findViewById<FrameLayout>(R.id.fl_wiv_cover).layoutParams as ViewGroup.MarginLayoutParams).topMargin = weight1
            } else {
                val weightDpx = UIUtils.dpToPx(28f)
                (findViewById<FrameLayout>(R.id.fl_wiv_cover).layoutParams as ViewGroup.MarginLayoutParams).topMargin = ((weightDpx - weight1) * (height / heightThreshold.toFloat() - 1) + weight1).toInt()
            }
            findViewById<FrameLayout>(R.id.fl_wiv_cover).requestLayout()
            findViewById<FilletLabelTextView>(R.id.iv_login_next).requestLayout()

        }
    }

    private fun initListener() {
        findViewById<RtlEditText>(R.id.et_nick).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Reads count minus before, so only edits that add characters are checked. Deletions
            // and same-length replacements just update the next-button state.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                XLLog.d("et_nick", "onTextChanged")
                if (!resetText) {
                    if (count - before > 0) {
                        //输入过多
                        if (StringUtil.length(s.toString()) > MAX_NAME_COUNT) {
                            if (ToastUtil.isShowToast(1000)) { //避免重复弹出toast
                                ToastUtil.showLENGTH_SHORT(this@LoginInitInfoActivity.getString(R.string.Type_up_to_num_words, MAX_NAME_COUNT.toString()))
                            }
                            // setText below calls onTextChanged again synchronously. This flag
                            // makes that nested call skip the length check and clear itself.
                            resetText = true
                            if (oldString.isNullOrEmpty()) {
                                // If no accepted text exists yet, for example after a long paste
                                // into an empty field, the first MAX_NAME_COUNT units of the
                                // pasted text are kept instead.
                                oldString = StringUtil.LeftStr(s.toString(), MAX_NAME_COUNT).toString()
                            }
                            findViewById<RtlEditText>(R.id.et_nick).setText(oldString)
                            val spannable: Spannable? = findViewById<RtlEditText>(R.id.et_nick).text
                            // Moves the cursor to the end of the restored text. Failures from
                            // setSelection are ignored.
                            if (spannable != null && spannable.length > 0) {
                                try {
                                    findViewById<RtlEditText>(R.id.et_nick).setSelection(spannable.length)
                                } catch (ignored: Exception) {
                                }
                            }
                        } else {
                            oldString = s.toString()
                        }
                    }
                } else {
                    resetText = false
                }

                // Runs for every change, including the rollback, so the next button always
                // reflects the final text.
                findViewById<FilletLabelTextView>(R.id.iv_login_next).isSelected = checkRegionLogin()
            }

            override fun afterTextChanged(s: Editable) {
                editCount += 1
                if (s.isNotEmpty()) {
                    findViewById<ImageView>(R.id.iv_clean).visibility= View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_clean).visibility = View.GONE
                }
            }
        })

        findViewById<RtlEditText>(R.id.et_invitation_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                XLLog.d("et_invitation_code", "3333-" + (s.toString().trim().isEmpty()))
                // Once the invitation code field holds text again (as isNNNEmpty judges it), the
                // red error state set by a failed check in onClick is cleared.
                if (s.toString().trim().isNNNEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_invite_code_tip).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_invitation_code).setBackgroundResource(
                        R.drawable.bg_login_item
                    )
                }
            }

        })
    }

    override fun onClick(v: View?) {
        // Clicks are handled only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if(v == findViewById<LinearLayout>(R.id.fl_login_boy)) {
                // A default avatar is drawn only while the user has not picked their own image.
                // Random.nextInt(0, 11) gives 0..10, which matches the eleven entries in boyList
                // and girlList.
                if (!isSelectImg) {
                    val randomNum = Random.nextInt(0, 11)
                    mAvatarID = boyList[randomNum]
                    findViewById<WebImageView>(R.id.wiv_cover).setImageURI(img_link+ mAvatarID)
                    isSelectImg = false
                    avatar_type = "default"
                    gender_type = "male"
                }
                setGender(2)
            } else if(v == findViewById<LinearLayout>(R.id.fl_login_girl)) {
                if (!isSelectImg) {
                    val randomNum = Random.nextInt(0, 11)
                    mAvatarID = girlList[randomNum]
                    findViewById<WebImageView>(R.id.wiv_cover).setImageURI(img_link+ mAvatarID)
                    isSelectImg = false
                    avatar_type = "default"
                    gender_type = "female"
                }
                setGender(1)
            } else if(v == findViewById<ImageView>(R.id.iv_back)) {
                onBackPressed()
            } else  if(v == findViewById<WebImageView>(R.id.wiv_cover)) {
                // Storage and camera permission must be granted before the image picker opens. A
                // denial shows a toast and reports the denied permissions.
                PermissionProxy.with(this, object : PermissionProxyListener{

                    override fun onSettingBack() {

                    }

                    override fun onGranted() {
                        MatisseHelper.openForSingleStaticImageSelect(this@LoginInitInfoActivity, reqCodeSelectPicture
                            , MatisseActivity::class.java)
                    }

                    override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                        ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                        PermissionEvent.report(1, permissions)
                    }

                })
                        .title(this.getString(R.string.turn_on_storage_to_preview_images))
                        .permissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        ).needGoSetting(true).start()

            } else if(v == findViewById<AppCompatTextView>(R.id.tv_switch_birthday)) {
                // The dialog opens on the stored birthday or the 18-year default. Its range runs
                // from minDate to the current moment, so future dates cannot be picked.
                val nowLong = birth ?: defaultBir

                val datePickerDialog: DatePickerDialog = DatePickerDialog(this, R.style.ZuiyouTheme_DatePickerTheme, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                    birth = DateUtils.getTimeMillsByYearMonthDay(year, month, dayOfMonth)
                    setBirth(birth)
                }, DateUtils.getYear(nowLong), DateUtils.getMonth(nowLong), DateUtils.getDay(nowLong))

                datePickerDialog.datePicker.minDate = minDate
                datePickerDialog.datePicker.maxDate = System.currentTimeMillis()

                datePickerDialog.show()
            }
            else if(v == findViewById<FakeBoldTextView>(R.id.tv_switch_flag)) {
                SelectCountryActivity.open(this, REQUEST_CODE_REGION)
                liveEvent(this, "click", "login_country")
            } else if(v == findViewById<FilletLabelTextView>(R.id.iv_login_next)) {
                // A non-empty invitation code must pass the server check before next() runs. On
                // failure the reason is logged and shown, the field turns red, and its text is
                // cleared.
                val invitationCode = findViewById<RtlEditText>(R.id.et_invitation_code).getText().toString().trim()
                if (invitationCode.isNNNEmpty()) { // 验证
                    accountApi.check_bd_invite_code(findViewById<RtlEditText>(R.id.et_invitation_code).getText().toString().trim())
                        .mainThread()
                        .subscribe({
                            next()
                        }, {
                            XLLog.d("et_invitation_code", "2222----${it?.message}")
                            liveEvent(this, "invite_code_validation", "failed", HashMap<String, Any?>().apply {
                                this["invite_code_input"] = findViewById<RtlEditText>(R.id.et_invitation_code).getText().toString().trim()
                                this["failed_reason"] = it?.message
                            })
                            findViewById<LinearLayout>(R.id.ll_invite_code_tip).visibility = View.VISIBLE
                            findViewById<FakeBoldTextView>(R.id.tv_invite_tip).text = it?.message
                            findViewById<FrameLayout>(R.id.fl_invitation_code).setBackgroundResource(
                                R.drawable.bg_login_item_red
                            )
                            findViewById<RtlEditText>(R.id.et_invitation_code).setText("")
                        })
                } else {
                    next()
                }
            } else if (v == findViewById<ImageView>(R.id.iv_clean)) {
                findViewById<RtlEditText>(R.id.et_nick).setText("")
            } else if (v != findViewById<FilletLabelTextView>(R.id.tv_login_next)) {
                if (v == findViewById<LinearLayout>(R.id.ll_home)) {
                    SelectCountryActivity.open(this, startHomeTown)
                }
            }
        }
    }

    /**
     * Checks the fields in a fixed order (avatar, nickname, birthday, gender) and shows a toast
     * for the first one missing. The submit goes ahead only while iv_login_next is selected, which
     * holds the last checkRegionLogin result.
     */
    fun next() {
        liveEvent(this, "click", "register_basic_info")

        if (temp == null && mAvatarID<=0) {
            ToastUtil.showLENGTH_SHORT(R.string.please_switch_avatar)
            return
        }
        // The predicate trims every character up to the space character, so control characters are
        // removed along with spaces.
        var name : String = findViewById<RtlEditText>(R.id.et_nick).text.toString().trim{it <= ' '}

        if (TextUtils.isEmpty(name)) {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Please_enter_username)
            return
        }

        if(birth == null) {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.please_switch_birth)
            return
        }

        if(gender < 0) {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.please_switch_gender)
            return
        }

        if (findViewById<FilletLabelTextView>(R.id.iv_login_next).isSelected()) {
            val invitationCode = findViewById<RtlEditText>(R.id.et_invitation_code).getText().toString()
                .trim{it <= ' '}
            // The country sent here is the region code of the current flag, which setFlag may have
            // replaced after a country pick.
            sendImageToServer(name, gender, birth as Long, flagJson?.region_code, invitationCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatches on the result code first; only RESULT_OK reaches setSelectMedia, where the
        // request code picks the branch.
        when (resultCode) {
            Activity.RESULT_OK -> {
                setSelectMedia(data, requestCode)
            }

            96 -> { //裁剪出错
                ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
            }
        }
    }

    /**
     * Handles three results. A picker result starts a square crop of the first item whose type is
     * not 1. A crop result (request 69) replaces the avatar path. A region result updates the
     * country flag.
     */
    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        data ?: return
        if (requestCode == reqCodeSelectPicture) {
            val localResult = MatisseHelper.obtainLocalResult(data)
            for (media in localResult) {
                if (media.type == 1) {
                    continue
                }
                // The media is stored before cropping, so the crop branch can overwrite its path
                // later.
                temp = media

                val path = media.path
                try {
                    val uri = Uri.parse("file://$path")
                    if(uri.path != null) {
                        val destinationFile = File(uri.path!!)
                        // The crop output goes to a file of the same name in the app's temporary
                        // directory, and its width is limited to the screen width.
                        val sourceUri = Uri.fromFile(File(AppInstances.getPathManager().getTmpFilePath(), destinationFile.name))

                        if(uri.isAbsolute) {
                            val maxSaveWidth = resources.displayMetrics.widthPixels

                            Crop.squareCrop(this, uri, sourceUri, maxSaveWidth, this.getString(R.string.tailor_the_cover))
                        }
                    }
                } catch (e: Exception) {
                    // If preparing the crop throws, the error is reported and the uncropped image
                    // is shown as the avatar.
                    LoginErrorEvent.loginErrorEvent(this,"matisse", e, true)
                    showAvatar()
                }
                // Stops after the first usable item, so extra selections are ignored.
                return
            }
        } else if (requestCode == 69) { //裁剪结果
            val resultUri = Crop.getOutput(data)
            val path = resultUri?.path
            // If no output path is returned, the avatar path becomes null and the image view
            // receives null.
            temp?.path = path
            showAvatar()
        } else if(requestCode == REQUEST_CODE_REGION) {
            setFlag(data.getParcelableExtra<FlagJson>("kRegionCode"))
            checkRegionLogin()
        }
    }

    /**
     * Shows the local image and sets isSelectImg. From then on, gender clicks no longer replace
     * the avatar, and sendImageToServer uploads this image.
     */
    internal fun showAvatar() {
        findViewById<WebImageView>(R.id.wiv_cover).setImagePath(temp?.path)
        findViewById<FilletLabelTextView>(R.id.iv_login_next).isSelected = checkRegionLogin()
        isSelectImg = true
    }

    /**
     * Used for bind JSON avatars without a server id. The URL is downloaded after storage
     * permission, and the result goes to AvatarDownloadListener.
     */
    private fun showAvatar(avatar: String) {
        PermissionProxy.with(this, object : PermissionProxyListener{
            override fun onSettingBack() {
            }

            override fun onGranted() {
                FileDownloadManager.downloadImage(avatar,
                    AvatarDownloadListener(
                        avatar,
                        this@LoginInitInfoActivity
                    )
                )
            }

            override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                PermissionEvent.report(1, permissions)
            }

        })
                .title(this.getString(R.string.turn_on_storage_to_preview_images))
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).needGoSetting(true).start()
    }

    /**
     * True only when the nickname is non-empty after trimming, a gender is set, a birthday is set,
     * and there is either a local image or a positive avatar id. && binds tighter than ||, so the
     * last two conditions form one group.
     */
    private fun checkRegionLogin(): Boolean {
        val name = findViewById<RtlEditText>(R.id.et_nick).text.toString().trim{it <= ' '}
        return !(TextUtils.isEmpty(name) || gender < 0 || birth == null || temp == null && mAvatarID <= 0)
    }

    /**
     * Without a picked image, this logs the profile event and opens LoginSelectCountryActivity
     * with the default avatar id. With a picked image, it uploads temp first and continues with
     * the first returned image id.
     */
    private fun sendImageToServer(name: String, gender: Int, birth: Long, country: Int?, inviteCode: String) {
        if (isSelectImg.not()) {
            liveEvent(this, "reg_profilebutton", "click", hashMapOf<String, Any?>().apply {
                this["time"] = startTime
                this["stay_time"] = System.currentTimeMillis() - startTime
                this["avatar_type"] = avatar_type
                this["nickname_type"] = if (findViewById<RtlEditText>(R.id.et_nick).text.toString() == oriNick) "default" else "edit"
                this["gender_type"] = gender_type
                if(birth.thanZero()) {
                    // Whole years from milliseconds using 365-day years; the 18-year default
                    // birthday gives 18.
                    this["age"] = (System.currentTimeMillis() - birth) / 1000 / 3600 / 24 / 365
                }
                this["is_success"] = 1
            })
            LoginSelectCountryActivity.open(this, name, gender, birth, country, inviteCode, mAvatarID, token ?: "")
        } else {
            Loading.showLoading(this)
            val upload = Uploader("avatar")
            ArrayList<LocalMedia>().apply {
                // temp is non-null here because isSelectImg is only set by showAvatar, which
                // setDress and the picker path reach after assigning temp.
                add(temp!!)
            }.apply {
                upload.upload(this, "avatar", null, object :
                        UploadFinishCallback {
                    override fun onUploadFinished(
                            videoIds: MutableList<Long>?,
                            imgIds: MutableList<Long>?,
                            uploadFiles: ArrayList<LocalMedia>?
                    ) {
                        Loading.dismiss(this@LoginInitInfoActivity)
                        // If the upload returns no image ids, the loading view is dismissed and
                        // the screen stays as it is.
                        if (imgIds.isNullOrEmpty().not()) {
                            mAvatarID = imgIds!![0]
                            is_active = true
                            avatar_type = "uploaded"
                            liveEvent( "reg_profilebutton", "click", hashMapOf<String, Any?>().apply {
                                this["time"] = startTime
                                this["stay_time"] = System.currentTimeMillis() - startTime
                                this["avatar_type"] = avatar_type
                                this["nickname_type"] = if (findViewById<RtlEditText>(R.id.et_nick).text.toString() == oriNick) "default" else "edit"
                                this["gender_type"] = gender_type

                                if(birth.thanZero()) {
                                    this["age"] = (System.currentTimeMillis() - birth) / 1000 / 3600 / 24 / 365
                                }
                                this["is_success"] = 1
                            })
                            LoginSelectCountryActivity.open(this@LoginInitInfoActivity, name, gender, birth, country, inviteCode,mAvatarID, token ?: "")
                        }
                    }

                    // Shows the error, dismisses the loading view and reports the failure.
                    // mAvatarID keeps its previous value.
                    override fun onUploadFailed(e: Throwable) {
                        ToastUtil.showLENGTH_SHORT(e)
                        Loading.dismiss(this@LoginInitInfoActivity)
                        LoginErrorEvent.loginErrorEvent(this@LoginInitInfoActivity,"uploader_img", e, true)
                    }
                })
            }
        }
    }
    /**
     * Submits the profile with the birthday converted to seconds, suitId, and the hometown region
     * and country. On success it reports registration, stores the account, clears the temporary
     * credentials, and finishes. The error path shows the message and clears the invitation code
     * when the error code is -3001.
     */
    fun initInfo(avatar: Long, name: String, gender: Int, birth:Long, country: Int?, code: String?) {
        accountApi.initInfo(avatar ,name, gender , birth/1000, country, code, suitId, null, 0, homeFlag?.region_code, homeFlag?.country)
                .mainThread()
                .compose(bindUntilEvent())
                .subscribe({
                    AdjustEventUtils.sendRegComplete()
                    if(gender == 1) {
                        AdjustEventUtils.sendRegFemale()
                    } else if(gender == 2) {
                        AdjustEventUtils.sendRegMale()
                    }
                    val now18 = DateUtils.getYearsAgo(18)
                    val now35 = DateUtils.getYearsAgo(35)

                    // Age bucket for attribution, where a larger timestamp means a younger user. A
                    // birthday on or after the date 18 years ago counts as under 18, on or before
                    // the date 35 years ago as 35 and up, and anything between falls in the 18–35
                    // bucket.
                    if(birth >= now18) {
                        AdjustEventUtils.sendReg18Down()
                    } else if(birth <= now35) {
                        AdjustEventUtils.sendReg35Up()
                    } else {
                        AdjustEventUtils.sendReg18_35()
                    }
                    LiveConfig.setLoginConfig(true)
                    LiveConfig.getLiveConfig().bottom_tab_hit = it?.bottom_tab_hit
                    LiveConfig.getLiveConfig().bottom_tab_voice_switch = it?.bottom_tab_voice_switch
                    LiveConfig.getLiveConfig().bottom_tab_feed_switch = it?.bottom_tab_feed_switch
                    LiveConfig.getLiveConfig().bottom_tab_dress_switch = it?.bottom_tab_dress_switch
                    LiveConfig.getLiveConfig().bottom_tab_facetime_switch =
                        it?.bottom_tab_facetime_switch
                    Loading.dismiss(this)
                    AccountManager.getInstance().setToken(token)
                    AccountManager.getInstance().saveToPreference(it)
                    // These clear the same temporary values initView set, now that the permanent
                    // token has been saved.
                    AccountManager.getInstance().tempId = 0L
                    AccountManager.getInstance().tempToken = null
                    AccountManager.getInstance().flag = null

                    AccountManager.getInstance().loginSuccess()

                    var jsonObject: JSONObject? = null
                    // A payload is created only when at least one of the three ids is positive.
                    // With none positive, jsonObject stays null and the puts below do nothing.
                    if ((it?.quick_match_room_id ?: 0L) > 0L) {
                        jsonObject = JSONObject()
                    } else if((it?.main_tab_id ?: 0) > 0) {
                        jsonObject = JSONObject()
                    } else if((it?.main_kind_id ?: 0) > 0) {
                        jsonObject = JSONObject()
                    }
                    jsonObject?.put("quick_match_room_id", it?.quick_match_room_id)
                    jsonObject?.put("main_tab_id", it?.main_tab_id)
                    jsonObject?.put("main_kind_id", it?.main_kind_id)
                    jsonObject?.put("open_room_from", it?.open_room_from)
                    // finish runs before the LoginEvent post, so this screen is already closing
                    // when the event is delivered.
                    finish()

                    EventBus.getDefault()
                        .post(LoginEvent(it?.deeplink, it?.voice_ab, jsonObject))

                    // Resets stored guide and stay-time flags so they apply fresh to the new
                    // account.
                    AppInstances.getCommonPreference().edit().putLong("key_received_guide", 0).apply()
                    AppInstances.getCommonPreference().edit().putLong("key_received_guide_dress", 0).apply()
                    val obj = JSONObject()
                    obj.put("showStayTimeSustain", true) //首次使用
                    AppInstances.getCommonPreference().edit()
                        .putString("key_show_stay_sustain", obj.toString()).apply()

                    LiveConstants.setNewRegist(true)
                    val msgTmp: String? = AppInstances.getCommonPreference().getString("key_day_active_event", null)
                    // Reuses the stored day-active map unless it is missing, empty or "-1", then
                    // records the current time under the new user's id.
                    val initJson = if (!msgTmp.isNullOrEmpty() && !TextUtils.equals("-1", msgTmp)) {
                        JSON.parseObject(msgTmp)
                    } else JSONObject()
                    initJson.put(AccountManager.getInstance().getId().toString(), JSONObject().apply {
                        put(DayActiveEventUtils.initTime, System.currentTimeMillis())
                    })
                    AppInstances.getCommonPreference().edit()
                        .putString("key_day_active_event", initJson.toString()).apply()

                    liveEvent(this, "info", "done", hashMapOf("type_str" to if (show_secrecy) "gender_privacy" else "gender_unknown_item", "is_active" to is_active, "status" to "off"))
                }, {
                    Loading.dismiss(this)
                    ToastUtil.showLENGTH_LONG(it)
                    if (it is ClientErrorException) {
                        if (it.errCode() == -3001) {
                            findViewById<RtlEditText>(R.id.et_invitation_code).setText("")
                        }
                    }
                    LoginErrorEvent.loginErrorEvent(this, "init_info", it)
                 })
    }

    /**
     * A null flag leaves the current country text and flagJson unchanged.
     */
    private fun setFlag(flagJson: FlagJson?) {
        if(flagJson != null) {
            findViewById<FakeBoldTextView>(R.id.tv_switch_flag).text = flagJson.country
            this.flagJson = flagJson
        }

    }

    /**
     * Stores the value and restyles both options: 2 highlights the boy option, 1 highlights the
     * girl option, and ll_gender_cannot_be is shown only for these two. It then refreshes the
     * next-button state.
     */
    private fun setGender(gender: Int){
        this.gender = gender

        when(gender) {
            2 -> {
                findViewById<ImageView>(R.id.iv_boy_select).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_girl_select).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_boy_select).setImageResource(R.drawable.ic_login_gender_boy_select)
                findViewById<ImageView>(R.id.iv_girl_select).setImageResource(R.drawable.ic_login_gender_girl_unselect)
                findViewById<FakeBoldTextView>(R.id.tv_boy).setTextColor(resources.getColor(R.color.C_BOY))
                findViewById<FakeBoldTextView>(R.id.tv_girl).setTextColor(resources.getColor(R.color.TC_4))
                findViewById<LinearLayout>(R.id.ll_gender_cannot_be).visibility = View.VISIBLE

            }

            1 -> {
                findViewById<ImageView>(R.id.iv_boy_select).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_girl_select).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_boy_select).setImageResource(R.drawable.ic_login_gender_boy_unselect)
                findViewById<ImageView>(R.id.iv_girl_select).setImageResource(R.drawable.ic_login_gender_girl_select)
                findViewById<FakeBoldTextView>(R.id.tv_boy).setTextColor(resources.getColor(R.color.TC_4))
                findViewById<FakeBoldTextView>(R.id.tv_girl).setTextColor(resources.getColor(R.color.C_GIRL))

                findViewById<LinearLayout>(R.id.ll_gender_cannot_be).visibility = View.VISIBLE
            }
            else -> {
                // Any value other than 1 or 2 hides both selection icons. Later selections show
                // them again.
                findViewById<ImageView>(R.id.iv_boy_select).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_girl_select).visibility = View.GONE

                findViewById<FakeBoldTextView>(R.id.tv_boy).setTextColor(resources.getColor(R.color.TC_4))
                findViewById<FakeBoldTextView>(R.id.tv_girl).setTextColor(resources.getColor(R.color.TC_4))
                findViewById<LinearLayout>(R.id.ll_gender_cannot_be).visibility = View.GONE
            }
        }

        findViewById<FilletLabelTextView>(R.id.iv_login_next).isSelected = checkRegionLogin()

    }

    /**
     * A null birthday is stored but leaves the text and the next-button state untouched.
     */
    private fun setBirth(timeLong: Long?){
        this.birth = timeLong
        timeLong?.let {
            findViewById<AppCompatTextView>(R.id.tv_switch_birthday).text = DateUtils.getDateTime(timeLong, "yyyy-MM-dd")
            findViewById<FilletLabelTextView>(R.id.iv_login_next).isSelected = checkRegionLogin()
        }
    }

    /**
     * While the form is visible, leaving requires confirming the give-up dialog, which cannot be
     * cancelled and has no action on its confirm button. Both exit paths log the profile event
     * with is_success 0.
     */
    override fun onBackPressed() {
        if (findViewById<NestedScrollView>(R.id.nsv_root).visibility == View.VISIBLE) {
            GLAlertDialog.Builder(this)
                    .setMessage(this.getString(R.string.Only_one_last_step_away_from_getting_the_platform_gift))
                    .setCancel(R.string.give_up, View.OnClickListener {
                        liveEvent(this, "reg_profilebutton", "click", hashMapOf<String, Any?>().apply {
                            this["time"] = startTime
                            this["stay_time"] = System.currentTimeMillis() - startTime
                            this["avatar_type"] = avatar_type
                            this["nickname_type"] = if (findViewById<RtlEditText>(R.id.et_nick).text.toString() == oriNick) "default" else "edit"
                            this["gender_type"] = gender_type

                            if(birth.thanZero()) {
                                this["age"] = (System.currentTimeMillis() - birth!!) / 1000 / 3600 / 24 / 365
                            }
                            this["is_success"] = 0
                        })
                        finish()
                    })
                    .setCancelable(false)
                    .setConfirm(R.string.ok, null)
                    .show()
        } else {
            liveEvent(this, "reg_profilebutton", "click", hashMapOf<String, Any?>().apply {
                this["time"] = startTime
                this["stay_time"] = System.currentTimeMillis() - startTime
                this["avatar_type"] = avatar_type
                this["nickname_type"] = if (findViewById<RtlEditText>(R.id.et_nick).text.toString() == oriNick) "default" else "edit"
                this["gender_type"] = gender_type

                if(birth.thanZero()) {
                    this["age"] = (System.currentTimeMillis() - birth!!) / 1000 / 3600 / 24 / 365
                }
                this["is_success"] = 0
            })
            finish()
        }
    }

    /**
     * Clears the temporary account data and the shared sorted flag list, and deletes the cache
     * file. The Facebook session is logged out only when registration did not complete.
     */
    override fun onDestroy() {
        AccountManager.getInstance().tempId = 0L
        AccountManager.getInstance().tempToken = null
        AccountManager.getInstance().flag = null
        LiveConfig.sortedFlagList = null

        FileUtil.deleteFileRx(cacheFilePath)

        if (!AccountManager.getInstance().isLogin()) {
            val social = SocialApi.getInstance().getSocial("facebook")
            social?.logout()
        }
        SoftInputMonitor.from(this)
            .stopMonitor(this)
        super.onDestroy()
    }

    /**
     * Closes this screen when a LoginEvent arrives on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(loginEvent: LoginEvent) {
        finish()
    }

    companion object {
        const val KEY_BIND_JSON = "loginBindJson"
        const val KEY_FLAG      = "flag"
        const val KEY_ALLOW_UPDATE_REGION      = "allow_update_region"
        const val KEY_MID = "mid"
        const val KEY_TOKEN = "token"
        /**
         * @param token 临时token
         * @param mid 临时id
         * @param loginBindJson 认证登录成功返回的用户信息
         */
        fun open(
            context : Context,
            token : String? = null,
            mid : Long? = 0L,
            loginBindJson: String? = null,
            flagJson : FlagJson? = null,
            allow_update_region : Boolean = true,
            suitId:Long? = 0L,
            avatarPath:String? = null,
            isBoy:Boolean = false,
            detect_country: Long? = null,
            is_need_select_country: Boolean? = null,
            show_secrecy: Boolean? = null,
        ) {
            // Only token, mid, the bind JSON, flag, suitId, avatarPath, isBoy, detect_country and
            // is_need_select_country are read back in initView.
            context.startActivity(Intent(context, LoginInitInfoActivity::class.java).apply {
                putExtra("token", token)
                putExtra(KEY_MID, mid)
                putExtra(KEY_BIND_JSON, loginBindJson)
                putExtra(KEY_FLAG, flagJson)
                putExtra(KEY_ALLOW_UPDATE_REGION, allow_update_region)
                putExtra("suitId", suitId)
                putExtra("avatarPath", avatarPath)
                putExtra("isBoy", isBoy)
                putExtra("detect_country", detect_country)
                putExtra("is_need_select_country", is_need_select_country)
                putExtra("show_secrecy", show_secrecy)
            })
        }

        val img_link = "https://img01.avatar-cdn.example/img/png/id/"

        val boyList = arrayListOf<Long>(5792416213,5792416238,5792416288,5792416301
        ,5792416321,5792416325,5792416353,5792416383,5792416400,5792416440,5792416501)

        val girlList = arrayListOf<Long>(5792415871,5792415904,5792415916,5792415950,
            5792415984,5792416005,5792416021,5792416072,5792416091,5792416133,5792416161)

    }

    /**
     * Raises the whole content by the keyboard height, or by 300dp when the reported height is 0,
     * and puts it back when the keyboard hides.
     */
    override fun onSoftInputVisibilityChanged(isVisible: Boolean, height: Int, statusBarHeight: Int) {
        if(isVisible) {
            findViewById<FrameLayout>(R.id.fl_content).translationY = if(height == 0) UIUtils.dpToPxF(-300f) else -height.toFloat()
        } else {
            findViewById<FrameLayout>(R.id.fl_content).translationY = 0f
        }
    }

    private fun initUpdate() {}

    override fun needHideSoft(): Boolean {
        return true
    }
}
