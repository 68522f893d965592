/*
 * Shows a screen of four privacy rows: who can see lists related to me, gender privacy,
 * forbid-follow and failed-to-find. Tapping a row either opens a bottom sheet or sends a toggle
 * request through LiveApi or AccountApi. Each success handler writes the new value into the shared
 * AccountManager user info and then redraws that row. onResume rebuilds every row from that cached
 * user info, so the user info is the single state that requests and display share.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.ui.me.sheet.OpenAriTipSheet
import com.global.live.ui.me.sheet.SelectGenderPrivacyBottomSheet
import com.global.live.ui.user.EditInfoActivity_V3
import com.global.live.utils.LiveConfig
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.MenuItemView2
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectTickBottomSheet
import kotlinx.android.synthetic.main.activity_privacy_setting.*
import org.json.JSONObject
import java.util.Locale

/**
 * The activity is its own click listener, so initView registers it on each row and onClick
 * dispatches by comparing the clicked view against the synthetic row references.
 */
class PrivacySettingActivity : BaseActivity(), View.OnClickListener {

    private val liveApi by lazy {
        LiveApi()
    }

    private val accountApi by lazy {
        AccountApi()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_privacy_setting
    }

    override fun initView() {

        menu_view_lists_related_to_me.setOnClickListener(this)
        menu_gender_privacy.setOnClickListener(this)
        menu_forbid_follow.setOnClickListener(this)
        menu_failed_find.setOnClickListener(this)

    }

    override fun onClick(v: View) {

        if (v == menu_gender_privacy) {

            // A null or non-positive gender counts as unknown. Instead of the sheet, the user gets
            // a dialog whose confirm button opens the edit-info screen; onResume redraws the rows
            // when the user comes back.
            if ((AccountManager.getInstance().userInfo.gender ?: 0) <= 0) {
                GLAlertDialog.Builder(this)
                    .setMessage(R.string.Your_gender_is_unknown)
                    .setConfirm(getString(R.string.Go).toUpperCase(Locale.getDefault())) { _ ->
                        EditInfoActivity_V3.open(this, "setting_privacy", 4)
                    }
                    .setCancel(R.string.button_ok)
                    .show()
            } else {

                // Each option uses its string resource as the tag that onSheetItemClicked matches
                // on. The selected flag ticks the option equal to the current gender_fixed, so a
                // value other than 0 or 1 ticks neither option.
                val items = arrayListOf<BaseSelectBottomSheet.OptionItem>().apply {
                    add(
                        BaseSelectBottomSheet.OptionItem(
                            getString(R.string.Open),
                            R.string.Open,
                            AccountManager.getInstance().userInfo.gender_fixed == 1
                        )
                    )
                    add(
                        BaseSelectBottomSheet.OptionItem(
                            getString(R.string.Close),
                            R.string.Close,
                            AccountManager.getInstance().userInfo.gender_fixed == 0
                        )
                    )
                }

                SelectGenderPrivacyBottomSheet(this, object :
                    BaseSelectBottomSheet.OnSheetItemClickListener {
                    override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                        when (tag) {
                            // Open maps to 1 and Close maps to 0. The cached user info changes
                            // only inside the success callback of updateGenderFixed.
                            R.string.Open -> updateGenderFixed(1)

                            R.string.Close -> updateGenderFixed(0)
                        }
                    }
                }).apply {

                    addItems(items)
                    showOption()

                }

            }

        } else if (v == menu_view_lists_related_to_me) {

            // Everyone, Friends only and No one stand for 0, 1 and 2. A stored value outside that
            // range ticks no option, even though setUserDataPrivacy labels it Everyone.
            val items = arrayListOf<BaseSelectBottomSheet.OptionItem>().apply {
                add(
                    BaseSelectBottomSheet.OptionItem(
                        getString(R.string.Everyone),
                        R.string.Everyone,
                        AccountManager.getInstance().userInfo.user_data_privacy == 0
                    )
                )
                add(
                    BaseSelectBottomSheet.OptionItem(
                        getString(R.string.Friends_only),
                        R.string.Friends_only,
                        AccountManager.getInstance().userInfo.user_data_privacy == 1
                    )
                )
                add(
                    BaseSelectBottomSheet.OptionItem(
                        getString(R.string.No_one),
                        R.string.No_one,
                        AccountManager.getInstance().userInfo.user_data_privacy == 2
                    )
                )
            }

            SelectTickBottomSheet(this, object : BaseSelectBottomSheet.OnSheetItemClickListener {
                override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {

                    when (tag) {
                        R.string.Everyone -> misScwitchCtl(0, "user_data_privacy")

                        R.string.Friends_only -> misScwitchCtl(1, "user_data_privacy")

                        R.string.No_one -> misScwitchCtl(2, "user_data_privacy")
                    }

                }
            }).apply {

                setText(R.string.This_includes_the_people_I_follow_my_followers)

                addItems(items)

                showOption()
            }

        } else if (v == menu_forbid_follow) {

            // 0 and 1 mean the feature is unlocked and currently off or on. Any other value, null
            // included, opens a sheet about unlocking it instead of sending a request.
            val setting = AccountManager.getInstance().userInfo.open_forbid_follow

            if (setting == 0 || setting == 1) {
                // The request sends the opposite of the current switch. For example, with the
                // switch off it sends 1; on success the field becomes 1 and changeAppSwitch turns
                // the switch on. The callback reads the switch before flipping it, so those two
                // lines must stay in this order.
                liveApi.ariSetting(
                    1,
                    if (menu_forbid_follow.getAppSwitch()) 0L else 1L
                ).mainThread().progressSubscribe({
                    AccountManager.getInstance().userInfo.open_forbid_follow =
                        if (menu_forbid_follow.getAppSwitch()) 0 else 1
                    menu_forbid_follow.changeAppSwitch()
                })
            } else {
                OpenAriTipSheet(this, 1).showOption()
            }

        } else if (v == menu_failed_find) {

            val setting = AccountManager.getInstance().userInfo.open_failed_to_find

            if (setting == 0 || setting == 1) {
                // This is the same toggle as the forbid-follow row, but it passes 2 as the first
                // ariSetting argument and updates open_failed_to_find.
                liveApi.ariSetting(
                    2,
                    if (menu_failed_find.getAppSwitch()) 0L else 1L
                ).mainThread().progressSubscribe({
                    AccountManager.getInstance().userInfo.open_failed_to_find =
                        if (menu_failed_find.getAppSwitch()) 0 else 1
                    menu_failed_find.changeAppSwitch()
                })
            } else {
                OpenAriTipSheet(this, 2).showOption()
            }

        }

    }

    override fun onResume() {
        super.onResume()
        // Every row is redrawn from the cached account info each time the screen comes back to the
        // foreground. This picks up changes made elsewhere, such as a gender set in the edit-info
        // screen.
        setUserInfo(AccountManager.getInstance().userInfo)
    }

    /**
     * Sends the chosen value for the named switch. On success the value is written to
     * user_data_privacy, persisted through saveToPreference and shown on the row. The activity
     * itself is passed to progressSubscribe next to the success handler.
     */
    fun misScwitchCtl(value: Int, switch_name: String) {
        liveApi.misScwitchCtl(switch_name, value).mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({

                AccountManager.getInstance().userInfo.user_data_privacy = value
                AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)

                setUserDataPrivacy(value)

            }, this)
    }

    /**
     * Follows the same steps as misScwitchCtl but for gender_fixed. It also logs a gender event
     * whose status is on for 1 and off for any other value.
     */
    fun updateGenderFixed(gender_fixed: Int) {
        accountApi.updateGenderFixed(
            gender_fixed
        ).mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({

                AccountManager.getInstance().userInfo.gender_fixed = gender_fixed
                AccountManager.getInstance().saveToPreference(AccountManager.getInstance().userInfo)

                setGenderFixed(gender_fixed)

                liveEvent(
                    "gender",
                    "privacy_setting",
                    hashMapOf("status" to if (gender_fixed == 1) "on" else "off")
                )
            }, this)
    }

    /**
     * A null memberJson passes null to every setter. The privacy row then reads Everyone, the
     * gender row reads Close, and both ari rows show the lock. The level falls back to 0 when the
     * live config lacks an entry.
     */
    fun setUserInfo(memberJson: MemberJson?) {

        setUserDataPrivacy(memberJson?.user_data_privacy)
        setGenderFixed(memberJson?.gender_fixed)

        setAriSetting(
            menu_forbid_follow,
            memberJson?.open_forbid_follow,
            LiveConfig.liveConfig.ari_config?.open_forbid_follow?.level ?: 0
        )
        setAriSetting(
            menu_failed_find,
            memberJson?.open_failed_to_find,
            LiveConfig.liveConfig.ari_config?.open_failed_to_find?.level ?: 0
        )

    }

    /**
     * Status 0 shows the switch off and 1 shows it on. Status 2 hides the switch and shows the
     * unlock text, with needLevel as a plain number, plus a lock icon. Any other status, null
     * included, only sets interceptTouch.
     */
    fun setVipSetting(view: MenuItemView2, status: Int?, needLevel: Int) {

        view.interceptTouch = true

        if (status == 0) {
            view.showAppSwitch()
            view.setAppSwitch()
        } else if (status == 1) {
            view.showAppSwitch()
            view.setAppSwitch(true)
        } else if (status == 2) {
            view.hideAppSwitch()
            view.setRightText(
                resources.getString(
                    R.string.Hiya_vip_set_unlock,
                    needLevel.toString()
                )
            )
            view.setRightImage(R.drawable.ic_setting_lock)
        }

    }


    /**
     * Unlike setVipSetting, every status other than 0 and 1, null included, shows the lock. The
     * unlock text uses the ari_name entry at needLevel rather than the number itself.
     */
    fun setAriSetting(view: MenuItemView2, status: Int?, needLevel: Int) {

        view.interceptTouch = true

        if (status == 0) {
            view.showAppSwitch()
            view.setAppSwitch()
        } else if (status == 1) {
            view.showAppSwitch()
            view.setAppSwitch(true)
        } else {
            view.hideAppSwitch()
            view.setRightText(
                resources.getString(
                    R.string.Hiya_noble_privilege_unlock,
                    LiveConfig.liveConfig.ari_name?.get(needLevel)
                )
            )
            view.setRightImage(R.drawable.ic_setting_lock)
        }

    }


    /**
     * Null and any value other than 1 or 2 display Everyone, which matches the first option in the
     * list sheet.
     */
    fun setUserDataPrivacy(user_data_privacy: Int?) {
        when (user_data_privacy) {

            1 -> menu_view_lists_related_to_me.setRightText(getString(R.string.Friends_only))

            2 -> menu_view_lists_related_to_me.setRightText(getString(R.string.No_one))

            else -> menu_view_lists_related_to_me.setRightText(getString(R.string.Everyone))
        }
    }

    /**
     * Only 1 shows Open; 0, null and any other value show Close.
     */
    fun setGenderFixed(gender_fixed: Int?) {
        when (gender_fixed) {

            1 -> menu_gender_privacy.setRightText(getString(R.string.Open))

            else -> menu_gender_privacy.setRightText(getString(R.string.Close))
        }
    }

    companion object {
        /**
         * Starts this screen from the given Context without any extras.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, PrivacySettingActivity::class.java))
        }
    }

}
