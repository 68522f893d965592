/*
 * Settings screen that sends each menu row through onClick to another screen, a bottom sheet or an
 * action. initView fills the row labels (language, cache size, appearance), starts a profile fetch
 * through refresh and runs a whitelist check that can reveal the privilege row; onResume reapplies
 * the cached user info through setUserInfo. The message-permission value (0, 1 or 2) is shared by
 * showChatDisturbSheet, misScwitchCtl and setUserInfo: the sheet preselects from AccountManager's
 * userInfo, and misScwitchCtl writes the choice back to userInfo, preferences, the row label and
 * an event only after the server call succeeds. The appearance choice is stored under
 * "key_home_dark" in the common preferences, and the screen is then restarted.
 */
package com.global.live.ui.me

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.utils.PermissionUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.cache.CacheUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.api.live.BaseApi
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.common.AppController
import com.global.live.ui.auth.AccountSecurityActivity
import com.global.live.ui.auth.event.LogoutEvent
import com.global.live.ui.live.activity.SetPushSettingActivity
import com.global.live.ui.live.event.ChangeStrangerDisturbEvent
import com.global.live.ui.live.event.UpdateAccountEvent
import com.global.live.ui.me.netlog.NetLogActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LanguageUtil
import com.global.live.utils.LiveConfig
import com.global.live.utils.RtlUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.MenuItemView2
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectPerssionReceiveBottomSheet
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SetingsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Mirrors the "key_home_dark" preference: 0 means dark and 1 means light, because choosing
     * Dark stores 0. It is loaded in initView with default 0 and changed only from the appearance
     * sheet.
     */
    var curDark = 0
    override fun initView() {

        StatusBarCompat.setLightStatusBar(window, false)

        liveEvent(this, "show", "settings")

        // onClick finds the tapped row by comparing it with findViewById results, so each id
        // registered here needs a matching branch there, or the tap does nothing.
        findViewById<MenuItemView2>(R.id.menu_account_security)
            .setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_language).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_push).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_clean_up_the_cache).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_permission_to_receive_messages).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_info_url).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_log_out).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_appearance).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_privacy_Setting).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_privilege_setting).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_net_log).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_blocked_list).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_about).setOnClickListener(this)
        findViewById<MenuItemView2>(R.id.menu_new_task).setOnClickListener(this)

        findViewById<MenuItemView2>(R.id.menu_account_security).setLeftTextColor(resources.getColor(R.color.CB))
        findViewById<MenuItemView2>(R.id.menu_language).setLeftTextColor(resources.getColor(R.color.CB))
        findViewById<MenuItemView2>(R.id.menu_push).setLeftTextColor(resources.getColor(R.color.CB))
        findViewById<MenuItemView2>(R.id.menu_clean_up_the_cache).setLeftTextColor(resources.getColor(R.color.CB))
        findViewById<MenuItemView2>(R.id.menu_permission_to_receive_messages).setLeftTextColor(resources.getColor(R.color.CB))
        findViewById<MenuItemView2>(R.id.menu_info_url).setLeftTextColor(resources.getColor(R.color.CB))
        findViewById<MenuItemView2>(R.id.menu_appearance).setLeftTextColor(resources.getColor(R.color.CB))
        findViewById<MenuItemView2>(R.id.menu_privacy_Setting).setLeftTextColor(resources.getColor(R.color.CB))
        findViewById<MenuItemView2>(R.id.menu_privilege_setting).setLeftTextColor(resources.getColor(R.color.CB))
        findViewById<MenuItemView2>(R.id.menu_net_log).setLeftTextColor(resources.getColor(R.color.CB))
        findViewById<MenuItemView2>(R.id.menu_blocked_list).setLeftTextColor(resources.getColor(R.color.CB))
        findViewById<MenuItemView2>(R.id.menu_about).setLeftTextColor(resources.getColor(R.color.CB))

        // Any value other than true, including null, hides the new-task row.
        if (AccountManager.getInstance().userInfo.hi_switch_show == true){
            findViewById<MenuItemView2>(R.id.menu_new_task).visibility = View.VISIBLE
        }else{
            findViewById<MenuItemView2>(R.id.menu_new_task).visibility = View.GONE
        }

       // Maps the current language code to the row's label. "in" and "id" both show
       // R.string.yinni, and any code not listed, an empty one included, falls back to
       // R.string.english.
       when(RtlUtils.getLanguage()){
           "vi"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.yuenan))
           "te"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.tel))
           "in","id"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.yinni))
           "hi"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.Hindi))
           "th"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.taiyu))
           "ta"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.tam))
           "pa"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.pa))
           "mn"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.MN))
           "ms"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.malai))
           "zh"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.Chinese_Traditional))
           "ar"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.alabo))
           "tr"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.turkey))
           "pt"-> findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.pt))
           else->
               findViewById<MenuItemView2>(R.id.menu_language).setRightText(resources.getString(R.string.english))
       }

        // The cache size is only read when storage access is already granted; otherwise the row
        // keeps its layout text. A null size shows as an empty string, and a failure is ignored,
        // leaving the text as it was.
        if (PermissionUtils.isReadAndWrite(this)) {
            CacheUtils.getTotalCacheSize(this)
                .subscribe({
                    findViewById<MenuItemView2>(R.id.menu_clean_up_the_cache).setRightText(it ?: "")
                }, {

                })
        }

        // takeIf yields null for a null or empty URL, so the elvis branch hides the row. A
        // non-empty URL runs the first let, which returns Unit, not null, so the second branch is
        // skipped.
        LiveConfig.liveConfig?.web_url_config?.settings_info_url.takeIf { !it.isNullOrEmpty() }?.let {
            findViewById<MenuItemView2>(R.id.menu_info_url).visibility = View.VISIBLE
        } ?: let {
            findViewById<MenuItemView2>(R.id.menu_info_url).visibility = View.GONE
        }
        // refresh runs its request in the background, while curDark is read at once. The row
        // labels from setUserInfo can therefore be set before or after the appearance label.
        refresh()
        curDark = AppInstances.getCommonPreference().getInt("key_home_dark", 0)
        setDarkText()

        // type 1 opens the message permission sheet directly
        if (intent.getIntExtra("type", 0) == 1) {
            showChatDisturbSheet()

        }
        // This call only ever makes the privilege row visible and never hides it, so a false or
        // missing is_white leaves the layout's default visibility. A failed request shows the
        // error as a toast.
        mainThread(BaseApi().get_is_misc_white_mid(2, 3)).subscribe({
            if (it.is_white == true) {
                findViewById<MenuItemView2>(R.id.menu_privilege_setting).visibility = View.VISIBLE
            }
        }, {
            ToastUtil.showLENGTH_SHORT(it)
        })
    }

    /**
     * The right-hand text names the current mode: curDark 0 shows Dark, and any other value shows
     * Light.
     */
    fun setDarkText() {
        if (curDark == 0) {
            findViewById<MenuItemView2>(R.id.menu_appearance).setRightText(resources.getString(R.string.Dark))
        } else {
            findViewById<MenuItemView2>(R.id.menu_appearance).setRightText(resources.getString(R.string.Light))
        }
    }

    /**
     * Reapplies the rows from AccountManager's cached userInfo each time the screen resumes, so
     * changes saved while another screen was in front, such as a new password or phone, appear on
     * return.
     */
    override fun onResume() {
        super.onResume()
        setUserInfo(AccountManager.getInstance().userInfo)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_setings
    }

    /**
     * when(v) compares v with each findViewById result in order and runs the first branch that
     * matches. A view that matches no row falls through with no effect.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<MenuItemView2>(R.id.menu_language) -> {
                LanguageActivity.open(this)
            }

            findViewById<MenuItemView2>(R.id.menu_push) -> {
                SetPushSettingActivity.open(this)
            }

            findViewById<MenuItemView2>(R.id.menu_clean_up_the_cache) -> {
                // Clearing the cache asks for both storage permissions first, and
                // needGoSetting(true) lets the proxy send the user to system settings. The confirm
                // dialog appears only once access is granted.
                PermissionProxy.with(this, object : PermissionProxyListener {
                    override fun onGranted() {
                        GLAlertDialog.Builder(this@SetingsActivity)
                            .setConfirm(R.string.Confirm) {
                                // After clearAllCache completes, the label is set to "0KB"
                                // directly, not measured again. progressSubscribe is given this
                                // activity to show its progress while the cache is cleared.
                                progressSubscribe(CacheUtils.clearAllCache(), {
                                    findViewById<MenuItemView2>(R.id.menu_clean_up_the_cache).setRightText("0KB")
                                    ToastUtil.showLENGTH_SHORT(com.global.live.app.R.string.Cache_cleared)
                                }, this@SetingsActivity)
                            }
                            .setMessage(R.string.Clear_Cache_ask)
                            .show()
                    }

                    override fun onSettingBack() {

                    }

                    // A denial, partial or total, only shows a centered toast; the cache is left
                    // as it is.
                    override fun onDenied(permission: List<String>, isAllPermission: Boolean) {
                        ToastUtil.showLENGTH_LONG_CENTER(com.global.live.app.R.string.turn_on_storage_to_preview_images)
                    }
                })
                    .title(getString(com.global.live.app.R.string.turn_on_storage_to_preview_images))
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .needGoSetting(true)
                    .start()

            }
            findViewById<MenuItemView2>(R.id.menu_info_url) -> {
                SchemeUtils.openActivityByUrl(this, LiveConfig.liveConfig?.web_url_config?.settings_info_url)
            }

            findViewById<FakeBoldTextView>(R.id.tv_log_out) -> {
                // The logout dialog's Yes button first logs out on the server through the callback
                // version of logout. Only on success is the local session cleared, the login flow
                // opened, LogoutEvent posted and the analytics event sent. Local logout runs
                // before login so that login starts with no user signed in.
                GLAlertDialog.Builder(this)
                    .setMessage(R.string.Are_you_sure_to_log_out)
                    .setCancel(R.string.No)
                    .setConfirm(R.string.Yes) {
                        AccountManager.getInstance().logout(this, object : AccountManager.AccountCallback {
                            override fun onSuccess(result: String?) {
                                AccountManager.getInstance().logout()
                                AccountManager.getInstance().login(this@SetingsActivity)
                                EventBus.getDefault().post(LogoutEvent())
                                liveEvent(this@SetingsActivity, "logout", "user")
                            }

                            override fun onError(err: String?) {
//                            出错时不退出
                            }
                        })
                    }.show()
            }

            findViewById<MenuItemView2>(R.id.menu_appearance) -> {
                // The two options use their string resource ids as tags, so onSheetItemClicked can
                // tell them apart by id and not by text.
                liveEvent("click", "appearence_set", HashMap<String, Any>())
                val optionList: ArrayList<BaseSelectBottomSheet.OptionItem> = ArrayList()
                optionList.add(
                    BaseSelectBottomSheet.OptionItem(
                        AppController.instance?.getString(R.string.Dark),
                        R.string.Dark
                    )
                )
                optionList.add(
                    BaseSelectBottomSheet.OptionItem(
                        AppController.instance?.getString(R.string.Light),
                        R.string.Light
                    )
                )
                val selectSheet = SelectBottomSheet(
                    this,
                    object : BaseSelectBottomSheet.OnSheetItemClickListener {
                        override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                            when (tag) {
                                R.string.Dark -> {
                                    // Choosing the mode already in use does nothing. A change
                                    // writes the preference, updates curDark and restarts through
                                    // LanguageUtil.restart, then logs the new mode.
                                    if (curDark == 1) {
                                        // The core-ktx edit block applies without commit, and
                                        // apply updates the in-memory preferences at once. The
                                        // restarted screen therefore reads the new value even if
                                        // the disk write has not finished.
                                        AppInstances.getCommonPreference().edit {
                                            this.putInt("key_home_dark", 0)
                                        }
                                        curDark = 0
                                        LanguageUtil.restart(this@SetingsActivity)
                                        val map = HashMap<String, Any>()
                                        map.put("homepage_type", "dark")
                                        liveEvent("click", "dark_or_light", map)
                                    }
                                }
                                R.string.Light -> {
                                    if (curDark == 0) {
                                        AppInstances.getCommonPreference().edit {
                                            this.putInt("key_home_dark", 1)
                                        }
                                        curDark = 1
                                        LanguageUtil.restart(this@SetingsActivity)
                                        val map = HashMap<String, Any>()
                                        map.put("homepage_type", "light")
                                        liveEvent("click", "dark_or_light", map)
                                    }
                                }
                            }
                        }
                    }
                )
                selectSheet.addItems(optionList)
                selectSheet.showOption()
            }

            // This is the same sheet that initView opens when the "type" extra is 1.
            findViewById<MenuItemView2>(R.id.menu_permission_to_receive_messages) -> {
                showChatDisturbSheet()
            }
            findViewById<MenuItemView2>(R.id.menu_account_security) -> {
                AccountSecurityActivity.open(this)
            }

            findViewById<MenuItemView2>(R.id.menu_privacy_Setting) -> PrivacySettingActivity.open(this)

            findViewById<MenuItemView2>(R.id.menu_net_log) -> {
                NetLogActivity.open(this)
            }

            findViewById<MenuItemView2>(R.id.menu_privilege_setting) -> {
                PrivilegeSettingActivity.open(this)
            }

            findViewById<MenuItemView2>(R.id.menu_blocked_list) -> {
                BlackListActivity.open(this)
            }
            findViewById<MenuItemView2>(R.id.menu_about) -> {
                AboutComposeActivity.open(this)
            }
            findViewById<MenuItemView2>(R.id.menu_new_task) -> {
                NewTaskSettingActivity.open(this)
            }
        }
    }

    /**
     * Builds the receive-permission options in this order: block (only when allow_chat_block_mode
     * is true), hide, then shut. Each option carries a "desc" line in its JSON extra and is
     * preselected when user_receive_permission matches its value (2, 1 or 0). For example, with
     * permission 2 and block mode off, no option starts selected.
     */
    fun showChatDisturbSheet() {
        val optionList: ArrayList<BaseSelectBottomSheet.OptionItem> = ArrayList()
        val json = JSONObject()
        json.put("desc", getString(R.string.User_messages_that_I_have_not_responded))
        if (AccountManager.getInstance().userInfo.allow_chat_block_mode == true) {
            val jsonBlock = JSONObject()
            jsonBlock.put("desc", getString(R.string.Hiya_block_detail))
            optionList.add(
                BaseSelectBottomSheet.OptionItem(
                    getString(R.string.Hiya_block),
                    R.string.Hiya_block,
                    AccountManager.getInstance().userInfo.user_receive_permission == 2,
                    jsonBlock
                )
            )

        }
        optionList.add(
            BaseSelectBottomSheet.OptionItem(
                getString(R.string.Hiya_hide),
                R.string.Hiya_hide,
                AccountManager.getInstance().userInfo.user_receive_permission == 1,
                json
            )
        )
        val jsonShut = JSONObject()
        jsonShut.put("desc", getString(R.string.Receive_messages_from_everyone))
        optionList.add(
            BaseSelectBottomSheet.OptionItem(
                getString(R.string.Shut),
                R.string.Shut,
                AccountManager.getInstance().userInfo.user_receive_permission == 0,
                jsonShut
            )
        )

        val selectSheet = SelectPerssionReceiveBottomSheet(
            this,
            object : BaseSelectBottomSheet.OnSheetItemClickListener {
                // Each tag maps back to the value sent to the server: hide gives 1, shut gives 0
                // and block gives 2. Any other tag is ignored.
                override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                    when (tag) {
                        R.string.Hiya_hide -> {
                            misScwitchCtl(1, "user_receive_permission")
                        }

                        R.string.Shut -> {
                            misScwitchCtl(0, "user_receive_permission")
                        }

                        R.string.Hiya_block -> {
                            misScwitchCtl(2, "user_receive_permission")
                        }
                    }
                }
            }
        )

        selectSheet.addItems(optionList)
        selectSheet.showOption()
    }


    /**
     * The API objects are created on first use and then kept for the life of the activity.
     */
    private val accountApi: AccountApi by lazy {
        AccountApi()
    }
    private val liveApi: LiveApi by lazy {
        LiveApi()
    }

    /**
     * Sends switch_name and value to the server. bindUntilEvent ties the request to the activity's
     * lifecycle, and the trailing arguments pass this activity to progressSubscribe for its
     * progress display. None of the local state changes until the success block runs.
     */
    fun misScwitchCtl(value: Int, switch_name: String) {
        progressSubscribe(
            mainThread(liveApi.misScwitchCtl(switch_name, value)).compose(bindUntilEvent()),
            {
                // The value is saved to userInfo and persisted before the label changes, so
                // onResume and later sheets read it. ChangeStrangerDisturbEvent carries true for 0
                // and 2 and false for 1. Any other value is saved, but the label is not updated
                // and no event is posted.
                AccountManager.getInstance().userInfo.user_receive_permission = value
                AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)
                when (value) {
                    0 -> {
                        findViewById<MenuItemView2>(R.id.menu_permission_to_receive_messages).setRightText(getString(R.string.Shut))
                        EventBus.getDefault().post(ChangeStrangerDisturbEvent(true))
                    }

                    1 -> {
                        findViewById<MenuItemView2>(R.id.menu_permission_to_receive_messages).setRightText(getString(R.string.Hiya_hide))
                        EventBus.getDefault().post(ChangeStrangerDisturbEvent(false))
                    }

                    2 -> {
                        findViewById<MenuItemView2>(R.id.menu_permission_to_receive_messages).setRightText(getString(R.string.Hiya_block))
                        EventBus.getDefault().post(ChangeStrangerDisturbEvent(true))

                    }

                }
            },
            this,
            true
        )
    }

    /**
     * The profile is fetched only when a user is logged in. On success the rows are updated and
     * UpdateAccountEvent is posted for other screens. The result is not saved to AccountManager
     * here.
     */
    private fun refresh() {
        if (AccountManager.getInstance().isLogin(this)) {
            progressSubscribe(
                mainThread(accountApi.accountProfile()).compose(bindUntilEvent()),
                {
                    setUserInfo(it)
                    EventBus.getDefault().post(UpdateAccountEvent(it))
                }
            )
        }
    }

    /**
     * user_receive_permission 1 shows hide and 2 shows block. Anything else, including 0 or a null
     * memberJson, shows shut.
     */
    fun setUserInfo(memberJson: MemberJson?) {
        if (memberJson?.user_receive_permission == 1) {
            findViewById<MenuItemView2>(R.id.menu_permission_to_receive_messages).setRightText(getString(R.string.Hiya_hide))
        } else if (memberJson?.user_receive_permission == 2) {
            findViewById<MenuItemView2>(R.id.menu_permission_to_receive_messages).setRightText(getString(R.string.Hiya_block))
        } else {
            findViewById<MenuItemView2>(R.id.menu_permission_to_receive_messages).setRightText(getString(R.string.Shut))
        }
        // The account-security row shows only the first problem found, in this order: Facebook not
        // bound (New badge plus rebind text in red), then no password (red), then no phone (CT_3
        // color), else empty text. For example, bound Facebook, is_had_pwd true and magic_phone ""
        // shows Unbound_phone_number. A null memberJson takes the first branch.
        if (memberJson == null || memberJson.is_bind_facebook2() != true) {
            findViewById<MenuItemView2>(R.id.menu_account_security).setLeftStatusText(getString(R.string.New))
            findViewById<MenuItemView2>(R.id.menu_account_security).setRightText(getString(R.string.FaceBook_Rebind))
            findViewById<MenuItemView2>(R.id.menu_account_security).setRightTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.live_red_1
                )
            )
        } else if (memberJson.is_had_pwd != true) {
            findViewById<MenuItemView2>(R.id.menu_account_security).setLeftStatusText(null)
            findViewById<MenuItemView2>(R.id.menu_account_security).setRightText(getString(R.string.No_password_set))
            findViewById<MenuItemView2>(R.id.menu_account_security).setRightTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.live_red_1
                )
            )
        } else if (memberJson.magic_phone.isNullOrEmpty()) {
            findViewById<MenuItemView2>(R.id.menu_account_security).setLeftStatusText(null)
            findViewById<MenuItemView2>(R.id.menu_account_security).setRightText(getString(R.string.Unbound_phone_number))
            findViewById<MenuItemView2>(R.id.menu_account_security).setRightTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.CT_3
                )
            )

        } else {
            // This branch clears the badge and text but sets no text color.
            findViewById<MenuItemView2>(R.id.menu_account_security).setLeftStatusText(null)
            findViewById<MenuItemView2>(R.id.menu_account_security).setRightText("")
        }
    }

    companion object {

        @JvmOverloads
        fun open(context: Context, type: Int = 0) {
            val intent = Intent(context, SetingsActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

}
