/*
 * Shows one family's profile, lets the family leader edit it, and lets members quit or the leader
 * dissolve the family. initView reads family_id from the launching Intent, wires every row, and
 * fetches the family info. The response is stored in familEditInfoJson, and setData renders the
 * screen from that single snapshot. Edits either update the snapshot and re-render, or arrive as
 * an UpdateFamilyEvent that replaces family_info. A new avatar goes through a permission prompt,
 * the image picker (request code 100), a square crop (request code 69), an upload, and finally an
 * editInfo call; temp carries the chosen media between these steps.
 */
package com.global.live.ui.family

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.FamilEditInfoJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.event.UpdateFamilyEvent
import com.global.live.push.MsgSyncManager
import com.global.live.ui.auth.LoginErrorEvent
import com.global.live.ui.group.activity.AddMemberActivity
import com.global.live.ui.group.activity.MuteManageActivity
import com.global.live.ui.live.event.DissolveFamilyEvent
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.AppSwitch
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.RtlImageView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectTickBottomSheet
import com.global.live.widget.user.AvatarView
import com.solvevio.image.crop.Crop
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class FamilyProfileActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the "family_id" Intent extra in initView, defaulting to 0 when absent, and passed
     * to every family API call on this screen.
     */
    var family_id: Long = 0
    /**
     * Server snapshot that drives all rendering. It stays null until familyInfo succeeds, so taps
     * before then either do nothing or pass null ids and roles through the safe calls.
     */
    var familEditInfoJson: FamilEditInfoJson? = null
    /**
     * Id of the most recently uploaded cover image, taken as the first entry of imgIds in
     * sendImageToServer.
     */
    private var mAvatarID: Long = 0
    /**
     * Recreated by setData on each render that has at least one tag; it stays null when the family
     * has no tags.
     */
    var labelAdapter: LabelAdapter? = null
    /**
     * Media chosen in the picker. Its path is overwritten with the crop output before upload, and
     * sendImageToServer dereferences it with !!, so it must be set before that call.
     */
    private var temp: LocalMedia? = null

    /**
     * Request code used for the picker; setSelectMedia compares against it, and the crop result is
     * matched separately by the literal 69.
     */
    private val reqCodeSelectPicture = 100

    /**
     * Both API clients are created lazily on first use and reused for the life of the activity.
     */
    val familyApi: FamilyApi by lazy { FamilyApi() }
    val groupApi: GroupApi by lazy { GroupApi() }

    override fun getLayoutResId(): Int {
        return R.layout.activity_family_profile
    }

    /**
     * Wires listeners, then starts the asynchronous info load. setData therefore runs only after
     * the response arrives, not when initView returns.
     */
    override fun initView() {
        // With no extra the id is 0, and that 0 is still sent to familyInfo.
        family_id = intent.getLongExtra("family_id", 0)
        // All these rows route to onClick, which filters taps through FastClickUtils and, for the
        // edit rows, by role.
        findViewById<View>(R.id.ll_avatar).setOnClickListener(this)
        findViewById<View>(R.id.ll_member_list).setOnClickListener(this)
        findViewById<View>(R.id.ll_family_name).setOnClickListener(this)
        findViewById<View>(R.id.ll_family_intro).setOnClickListener(this)
        findViewById<View>(R.id.ll_join_setting).setOnClickListener(this)
        findViewById<View>(R.id.ll_invite).setOnClickListener(this)
        findViewById<View>(R.id.fl_mute).setOnClickListener(this)
        findViewById<View>(R.id.ll_family_label).setOnClickListener(this)

        // The bottom action either dissolves or quits depending on the leader role, and does
        // nothing at all until the info load has filled familEditInfoJson.
        findViewById<View>(R.id.tv_action).setOnClickListener {
            if (familEditInfoJson != null) {
                // Reduces to role == 1. A missing family_info or a null role falls through to the
                // quit dialog.
                val flag = familEditInfoJson?.family_info != null
                        && familEditInfoJson?.family_info?.role != null
                        && familEditInfoJson?.family_info?.role == 1
                if (flag) {
                    GLAlertDialog.Builder(this)
                        .setMessage(resources.getString(R.string.Are_you_sure_to_dissolve))
                        .setConfirm(R.string.Yes) {
                            // Only the dissolve path posts DissolveFamilyEvent, and it does so
                            // before closing, so listeners learn of the dissolution. On failure
                            // the error is toasted and the screen stays open.
                            familyApi.dissolve(family_id)
                                .mainThread()
                                .subscribe({
                                    EventBus.getDefault().post(DissolveFamilyEvent(family_id))
                                    onBackPressed()
                                }, {
                                    ToastUtil.showLENGTH_SHORT(it)
                                })
                        }
                        .setCancel(R.string.No) {

                        }
                        .setCancelable(false)
                        .show()
                } else {
                    GLAlertDialog.Builder(this)
                        .setMessage(resources.getString(R.string.Whether_to_confirm_the))
                        .setConfirm(R.string.Yes) {
                            // A successful quit simply closes the screen; no event is posted,
                            // unlike dissolve.
                            familyApi.quit(family_id)
                                .mainThread()
                                .subscribe({
                                    onBackPressed()
                                }, {
                                    ToastUtil.showLENGTH_SHORT(it)
                                })
                        }
                        .setCancel(R.string.No) {

                        }
                        .setCancelable(false)
                        .show()
                }
            }

        }
        // The loading overlay is dismissed in both the success and failure callbacks, so it cannot
        // stay up after the request ends.
        Loading.showLoading(this)
        familyApi.familyInfo(family_id)
            .mainThread()
            .subscribe({
                Loading.dismiss(this)
                // Stored before calling setData because setData reads only the field, never the
                // response argument.
                familEditInfoJson = it
                setData()
            }, {
                Loading.dismiss(this)
                ToastUtil.showLENGTH_SHORT(it)
            })

        // Acting only when the switch is pressed means programmatic isChecked changes (in setData
        // and in the failure revert below) do not send another request or log another event.
        findViewById<AppSwitch>(R.id.switch_mute_notification).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                val param = HashMap<String, Any?>()
                // Analytics type is "open" when muting is switched on and "close" when it is
                // switched off.
                param["type"] = if (isChecked) "open" else "close"
                liveEvent("click", "group_chat_disturb", param)
                // The group id comes from group_info and may be null if the family has no group.
                // The server receives 1 for checked and 0 for unchecked.
                groupApi
                    .updateUserSetting(
                        familEditInfoJson?.group_info?.group_id,
                        if (isChecked) 1 else 0
                    )
                    .compose(bindUntilEvent())
                    .mainThread()
                    .progressSubscribe({
                        // On success both the local snapshot and the cached chatGroupEnterJson in
                        // MsgSyncManager get the same gmsg_setting, so the two copies stay
                        // consistent.
                        if (isChecked) {
                            familEditInfoJson?.group_info?.gmsg_setting = 1
                            MsgSyncManager.getInstance().chatGroupEnterJson.gmsg_setting = 1
                        } else {
                            familEditInfoJson?.group_info?.gmsg_setting = 0
                            MsgSyncManager.getInstance().chatGroupEnterJson.gmsg_setting = 0
                        }
                    }, this) {
                        // On failure the switch is flipped back. This is a programmatic change, so
                        // isPressed is false and the listener above ignores it.
                        findViewById<AppSwitch>(R.id.switch_mute_notification).isChecked =
                            !isChecked
                    }
            }
        }
    }

    /**
     * Renders the whole screen from familEditInfoJson and can be called repeatedly. It runs after
     * the initial load, after an UpdateFamilyEvent, and after a failed join-setting change.
     */
    private fun setData() {
        findViewById<WebImageView>(R.id.wiv_cover).setImageURI(familEditInfoJson?.family_info?.cover?.lowResolution)
        // Shows current over maximum members, for example cur_cnt 12 and max_cnt 50 give "12/50".
        // A missing value prints as "null".
        findViewById<FakeBoldTextView>(R.id.tv_member_count).text =
            "${familEditInfoJson?.family_info?.cur_cnt}/${familEditInfoJson?.family_info?.max_cnt}"
        // Up to three member previews are filled from member_list by index; slot n appears only
        // when the list has more than n-1 entries. Tapping an avatar opens that member's details,
        // using id 0 if the id is null.
        if ((familEditInfoJson?.member_list?.size ?: 0) > 0) {
            findViewById<LinearLayout>(R.id.ll_user_one).setVisibility(View.VISIBLE)
            findViewById<AvatarView>(R.id.avatar_one).setAvatar(
                familEditInfoJson?.member_list?.get(0)
            )
            findViewById<FakeBoldTextView>(R.id.tv_nick_one).text =
                familEditInfoJson?.member_list?.get(0)?.name
            findViewById<AvatarView>(R.id.avatar_one).setOnClickListener {
                UserDetails3Activity.open(
                    this, familEditInfoJson?.member_list?.get(0)?.id ?: 0,
                    19
                )
            }
        }
        if ((familEditInfoJson?.member_list?.size ?: 0) > 1) {
            findViewById<LinearLayout>(R.id.ll_user_two).setVisibility(View.VISIBLE)
            findViewById<AvatarView>(R.id.avatar_two).setAvatar(
                familEditInfoJson?.member_list?.get(1)
            )
            findViewById<FakeBoldTextView>(R.id.tv_nick_two).text =
                familEditInfoJson?.member_list?.get(1)?.name
            findViewById<AvatarView>(R.id.avatar_two).setOnClickListener {
                UserDetails3Activity.open(
                    this, familEditInfoJson?.member_list?.get(1)?.id ?: 0,
                    19
                )
            }
        }
        if ((familEditInfoJson?.member_list?.size ?: 0) > 2) {
            findViewById<LinearLayout>(R.id.ll_user_three).setVisibility(View.VISIBLE)
            findViewById<AvatarView>(R.id.avatar_three).setAvatar(
                familEditInfoJson?.member_list?.get(2)
            )
            findViewById<FakeBoldTextView>(R.id.tv_nick_three).text =
                familEditInfoJson?.member_list?.get(2)?.name
            findViewById<AvatarView>(R.id.avatar_three).setOnClickListener {
                UserDetails3Activity.open(
                    this, familEditInfoJson?.member_list?.get(2)?.id ?: 0,
                    19
                )
            }
        }
        // A group_id above 0 (null counts as 0) shows the invite row and removes the fourth
        // preview slot. Otherwise the invite row is hidden and the fourth slot shows the fourth
        // member, or stays INVISIBLE so the row keeps its spacing.
        if ((familEditInfoJson?.group_info?.group_id ?: 0L) > 0) {
            findViewById<LinearLayout>(R.id.ll_invite).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_user_four).setVisibility(View.GONE)
        } else {
            findViewById<LinearLayout>(R.id.ll_invite).setVisibility(View.GONE)

            if ((familEditInfoJson?.member_list?.size ?: 0) > 3) {
                findViewById<LinearLayout>(R.id.ll_user_four).setVisibility(View.VISIBLE)
                findViewById<AvatarView>(R.id.avatar_four).setAvatar(
                    familEditInfoJson?.member_list?.get(3)
                )
                findViewById<FakeBoldTextView>(R.id.tv_nick_four).text =
                    familEditInfoJson?.member_list?.get(3)?.name
                findViewById<AvatarView>(R.id.avatar_four).setOnClickListener {
                    UserDetails3Activity.open(
                        this, familEditInfoJson?.member_list?.get(3)?.id ?: 0,
                        19
                    )
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_user_four).visibility = View.INVISIBLE
            }
        }

        findViewById<FakeBoldTextView>(R.id.tv_family_name).text =
            familEditInfoJson?.family_info?.name
        // show_id is converted with toString, so a missing id renders as the text "null".
        findViewById<FakeBoldTextView>(R.id.tv_family_id).text =
            familEditInfoJson?.family_info?.show_id.toString()
        findViewById<FakeBoldTextView>(R.id.tv_family_intro).text =
            familEditInfoJson?.family_info?.desc

        // The horizontal layout manager is reassigned on every render, which keeps repeated
        // setData calls consistent.
        findViewById<RecyclerView>(R.id.rcy_label).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // A null or empty tag list hides the label row. Otherwise a fresh adapter receives the
        // tags and is refreshed.
        if ((familEditInfoJson?.family_info?.tags?.size ?: 0) < 1) {
            findViewById<RecyclerView>(R.id.rcy_label).visibility = View.GONE
        } else {
            labelAdapter = LabelAdapter()
            findViewById<RecyclerView>(R.id.rcy_label).adapter = labelAdapter
            labelAdapter?.mData = familEditInfoJson?.family_info?.tags as ArrayList<String>
            labelAdapter?.notifyDataSetChanged()
        }
        // Only types 0, 1 and 2 set the join-setting label; any other value, including null,
        // leaves the previous text in place.
        val type = familEditInfoJson?.family_info?.type
        when (type) {
            0 -> //不需要审批
                findViewById<FakeBoldTextView>(R.id.tv_family_join_setting).setText(R.string.Join_without_approval)
            1 -> //需要审批
                findViewById<FakeBoldTextView>(R.id.tv_family_join_setting).setText(R.string.To_be_approved_and_added)
            2 -> //邀请
                findViewById<FakeBoldTextView>(R.id.tv_family_join_setting).setText(R.string.Invite_to_join_family)
        }
        // Role -1 hides the action button. Role 1 (leader) shows the edit arrows and the dissolve
        // label. Every other role, including null, gets the quit label.
        val role = familEditInfoJson?.family_info?.role
        if (role == -1) {
            findViewById<FakeBoldTextView>(R.id.tv_action).visibility = View.GONE
        } else if (role == 1) {
            findViewById<RtlImageView>(R.id.iv_arrow_avatar).visibility = View.VISIBLE
            findViewById<RtlImageView>(R.id.iv_arrow_name).visibility = View.VISIBLE
            findViewById<RtlImageView>(R.id.iv_arrow_intro).visibility = View.VISIBLE
            findViewById<RtlImageView>(R.id.iv_arrow_join).visibility = View.VISIBLE
            findViewById<RtlImageView>(R.id.iv_arrow_label).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_action).text =
                resources.getString(R.string.Dissolve_the_family)
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_action).text =
                resources.getString(R.string.Quit_the_family)
        }

        // Mute management is shown only for roles 1 and 2; every other role, including -1 and
        // null, hides it.
        if (role == 1) {
            findViewById<FrameLayout>(R.id.fl_mute).visibility = View.VISIBLE
        } else if (role == 2) {
            findViewById<FrameLayout>(R.id.fl_mute).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.fl_mute).visibility = View.GONE
        }

        // The notification switch is shown only when join_status is 2, and it is checked when
        // gmsg_setting is 1. Setting isChecked here does not reach the server because of the
        // isPressed guard.
        if (familEditInfoJson?.family_info?.join_status == 2) {
            findViewById<LinearLayout>(R.id.ll_mute_notification).visibility = View.VISIBLE
            findViewById<AppSwitch>(R.id.switch_mute_notification).isChecked =
                familEditInfoJson?.group_info?.gmsg_setting == 1
        } else {
            findViewById<LinearLayout>(R.id.ll_mute_notification).visibility = View.GONE
        }
    }

    /**
     * Replaces only family_info; member_list and group_info keep their loaded values. If the
     * snapshot is still null, the assignment is skipped but setData still runs. A null event sets
     * family_info to null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFamily(updateFamilyEvent: UpdateFamilyEvent?) {
        familEditInfoJson?.family_info = updateFamilyEvent?.family_info
        setData()
    }

    /**
     * Proceeds only when FastClickUtils.isFastClick() returns true. Member list, mute management
     * and invite are open to any role, while the remaining rows act only for the leader. Views are
     * identified by comparing v with findViewById results.
     */
    override fun onClick(v: View) {

        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<View>(R.id.ll_member_list)) {
                FamilyMemberListActivity.open(
                    this,
                    familEditInfoJson?.family_info?.family_id,
                    familEditInfoJson?.family_info?.role
                )
            } else if (v == findViewById<View>(R.id.fl_mute)) {
                MuteManageActivity.open(
                    this,
                    familEditInfoJson?.group_info?.group_id ?: 0,
                    familEditInfoJson?.family_info?.role
                )
            } else if (v == findViewById<View>(R.id.ll_invite)) {
                AddMemberActivity.open(
                    this,
                    familEditInfoJson?.group_info?.group_id ?: 0,
                    familEditInfoJson?.family_info,
                    familEditInfoJson?.group_info,
                    1,
                    null,
                    null,
                    "family_profile"
                )
            }

            // Same leader check as the action button: the edit rows react only when role is
            // exactly 1.
            val flag = familEditInfoJson != null
                    && familEditInfoJson?.family_info != null
                    && familEditInfoJson?.family_info?.role != null
                    && familEditInfoJson?.family_info?.role == 1
            if (flag) {
                //族长
                if (v == findViewById<View>(R.id.ll_avatar)) {

                    // Asks for storage and camera permission, and opens the single-image picker
                    // only after it is granted. A denial only shows a toast. The picker result
                    // returns through onActivityResult with reqCodeSelectPicture.
                    PermissionProxy.with(this, object : PermissionProxyListener {
                        override fun onSettingBack() {

                        }

                        override fun onGranted() {
                            MatisseHelper.openForSingleStaticImageSelect(
                                this@FamilyProfileActivity,
                                reqCodeSelectPicture,
                                MatisseActivity::class.java
                            )
                            // Each edit-row analytics event takes its action value from the
                            // signed-in user's family role in AccountManager, not from this
                            // screen's snapshot.
                            val param = HashMap<String, Any?>()
                            param["type"] = "picture"
                            param["action"] = AccountManager.getInstance().userInfo.family?.role
                            param["family_id"] = family_id
                            liveEvent("click", "edit_profile_family", param)
                        }

                        override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                            ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                        }
                    })
                        .title(getString(R.string.turn_on_storage_to_preview_images))
                        .permissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                        .needGoSetting(true)
                        .start()
                } else if (v == findViewById<View>(R.id.ll_family_name)) {

                    // Passes the name currently displayed, so an edit made through an
                    // UpdateFamilyEvent is what the editor starts from.
                    EditFamilyNickActivity.openEdit(
                        this,
                        findViewById<FakeBoldTextView>(R.id.tv_family_name).text.toString(),
                        family_id
                    )
                    val param = HashMap<String, Any?>()
                    param["type"] = "nickname"
                    param["action"] = AccountManager.getInstance().userInfo.family?.role
                    param["family_id"] = family_id
                    liveEvent("click", "edit_profile_family", param)
                } else if (v == findViewById<View>(R.id.ll_family_intro)) {

                    // Pre-fills the intro editor with the text currently shown on screen rather
                    // than the value stored in the snapshot.
                    CreateFamilyV2IntroActivity.open(
                        this, null, null,
                        null, 1, findViewById<FakeBoldTextView>(R.id.tv_family_intro).text.toString()
                    )
                    val param = HashMap<String, Any?>()
                    param["type"] = "bio"
                    param["action"] = AccountManager.getInstance().userInfo.family?.role
                    param["family_id"] = family_id
                    liveEvent("click", "edit_profile_family", param)
                } else if (v == findViewById<View>(R.id.ll_family_label)) {

                    // With no tags loaded the label editor gets null; otherwise it receives the
                    // current tag list.
                    if (familEditInfoJson?.family_info?.tags == null) {
                        CreateFamilyV2LabelActivity.open(this, null, null, null, null, 1, null)
                    } else {
                        CreateFamilyV2LabelActivity.open(
                            this, null, null, null, null, 1,
                            familEditInfoJson?.family_info?.tags as ArrayList<String>
                        )
                    }
                    val param = HashMap<String, Any?>()
                    param["type"] = "tag"
                    param["action"] = AccountManager.getInstance().userInfo.family?.role
                    param["family_id"] = family_id
                    liveEvent("click", "edit_profile_family", param)
                } else if (v == findViewById<View>(R.id.ll_join_setting)) {

                    val param = HashMap<String, Any?>()
                    param["type"] = "apply"
                    param["action"] = AccountManager.getInstance().userInfo.family?.role
                    param["family_id"] = family_id
                    liveEvent("click", "edit_profile_family", param)
                    // Each option's tag equals the join type code (0, 1 or 2), and its selected
                    // flag marks the current type, so the sheet opens with the current setting
                    // ticked.
                    val optionList: MutableList<BaseSelectBottomSheet.OptionItem> = ArrayList()
                    optionList.add(
                        BaseSelectBottomSheet.OptionItem(
                            getString(R.string.Join_without_approval), 0,
                            familEditInfoJson?.family_info?.type == 0
                        )
                    )
                    optionList.add(
                        BaseSelectBottomSheet.OptionItem(
                            getString(R.string.To_be_approved_and_added), 1,
                            familEditInfoJson?.family_info?.type == 1
                        )
                    )
                    optionList.add(
                        BaseSelectBottomSheet.OptionItem(
                            getString(R.string.Invite_to_join_family), 2,
                            familEditInfoJson?.family_info?.type == 2
                        )
                    )
                    val sheed = SelectTickBottomSheet(this,
                        object : BaseSelectBottomSheet.OnSheetItemClickListener {
                            // Optimistic update: the label and the local type change before the
                            // request. If the request fails, the old type is restored and setData
                            // re-renders. For example, type 1 is changed to 2, the request fails,
                            // and both the label and the type return to 1.
                            override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                                when (tag) {
                                    0 -> //不需要审批
                                        findViewById<FakeBoldTextView>(R.id.tv_family_join_setting).setText(
                                            R.string.Join_without_approval
                                        )
                                    1 -> //需要审批
                                        findViewById<FakeBoldTextView>(R.id.tv_family_join_setting).setText(
                                            R.string.To_be_approved_and_added
                                        )
                                    2 -> //邀请
                                        findViewById<FakeBoldTextView>(R.id.tv_family_join_setting).setText(
                                            R.string.Invite_to_join_family
                                        )
                                }

                                // If the old type was null nothing is restored, so after a failure
                                // the snapshot keeps the new tag and setData shows it.
                                val oldType = familEditInfoJson?.family_info?.type
                                familEditInfoJson?.family_info?.type = tag
                                // The selected tag is sent as the new join type. Success needs no
                                // further work because the screen was already updated.
                                familyApi
                                    .editInfo(
                                        family_id,
                                        4,
                                        null, null, null,
                                        tag
                                    )
                                    .mainThread()
                                    .compose(bindUntilEvent())
                                    .subscribe({
                                    }, {
                                        oldType?.let { familEditInfoJson?.family_info?.type = it }
                                        setData()
                                        ToastUtil.showLENGTH_SHORT(it)
                                    })
                            }

                        })
                    sheed.addItems(optionList)

                    sheed.showOption()
                }
            }
        }

    }

    /**
     * A RESULT_OK result goes to setSelectMedia with its request code. Result code 96 only shows
     * the Change_picture toast, and every other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> run { setSelectMedia(data, requestCode) }
            96 -> ToastUtil.showLENGTH_SHORT(R.string.Change_picture)
            else -> {
            }
        }
    }

    /**
     * Handles two stages in order: the picker result starts a crop, and the crop result (69)
     * updates temp and triggers the upload. A null data Intent ends both stages immediately.
     */
    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        if (data == null) {
            return
        }
        if (requestCode == reqCodeSelectPicture) {
            val result = MatisseHelper.obtainLocalResult(data)
            // Skips media whose type is 1. The first other item is stored in temp and processed,
            // then the loop breaks, so at most one image is handled even if several were returned.
            for (i in result) {
                if (i.type == 1) {
                } else {
                    temp = i
                    val path = i.path
                    try {
                        val uri = Uri.parse("file://$path")
                        if (uri.path != null) {
                            val file = File(uri.path ?: "")
                            val destination =
                                Uri.fromFile(File(AppInstances.getPathManager().tmpFilePath, /*计划发送出去的名字*/file.name))
                            if (uri.isAbsolute) {
                                val width = resources.displayMetrics.widthPixels
                                //调用相册裁切照片
                                Crop.squareCrop(
                                    this,
                                    uri,
                                    destination,
                                    width,
                                    getString(R.string.tailor_the_cover)
                                )
                            }
                        }
                        // Without this break the loop would go on to later items and could
                        // overwrite temp.
                        break
                    } catch (e: Exception) {
                        // If preparing the crop throws, the error is logged and the uncropped
                        // image in temp is uploaded directly.
                        LoginErrorEvent.loginErrorEvent(this, "matisse", e, true)
                        sendImageToServer()
                        break
                    }
                }
            }
        } else if (requestCode == 69) {
            // The cropped file's path replaces temp's path. If the crop returns no Uri, the path
            // becomes null before the upload.
            val uri = Crop.getOutput(data)
            val avatar = uri?.path
            if (temp != null) {
                temp!!.path = avatar
            }
            sendImageToServer()
        }
    }

    /**
     * Uploads temp as a single-item list under the "avatar" type, then sends the first returned
     * image id to editInfo. On success the cover view shows the local file instead of waiting for
     * a reload.
     */
    private fun sendImageToServer() {
        Loading.showLoading(this)
        val uploader = Uploader("avatar")
        val medias = ArrayList<LocalMedia>()
        medias.add(temp!!)
        uploader.upload(medias, "avatar", null, object : UploadFinishCallback {
            override fun onUploadFinished(
                videoIds: List<Long>?,
                imgIds: List<Long>?,
                medias: ArrayList<LocalMedia>?
            ) {

                // The edit request is made only when the upload returns at least one image id;
                // only the first id is used.
                if (imgIds != null && imgIds.isNotEmpty()) {
                    mAvatarID = imgIds[0]

                    familyApi
                        .editInfo(
                            family_id,
                            1,
                            mAvatarID
                        )
                        .mainThread()
                        .compose(bindUntilEvent())
                        .subscribe({
                            findViewById<WebImageView>(R.id.wiv_cover).setImagePath(temp?.path)
                            Loading.dismiss(this@FamilyProfileActivity)
                        }, {
                            Loading.dismiss(this@FamilyProfileActivity)
                            ToastUtil.showLENGTH_SHORT(it)
                        })
                }
            }

            // A failed upload shows the error and removes the loading overlay started at the top
            // of sendImageToServer.
            override fun onUploadFailed(e: Throwable) {
                ToastUtil.showLENGTH_SHORT(e)
                Loading.dismiss(this@FamilyProfileActivity)
            }
        })
    }

    /**
     * Displays the family's tag strings. setData assigns mData and calls notifyDataSetChanged,
     * because the adapter does not track changes to its list on its own.
     */
    inner class LabelAdapter : RecyclerView.Adapter<LabelAdapter.LabelHolder>() {
        var mData: ArrayList<String> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelHolder {
            return LabelHolder(
                LayoutInflater.from(this@FamilyProfileActivity)
                    .inflate(R.layout.item_family_profile_label, parent, false)
            )
        }

        override fun onBindViewHolder(holder: LabelHolder, position: Int) {
            holder.bind(mData.get(position))
        }

        override fun getItemCount(): Int {
            return mData.size
        }


        /**
         * Looks up the tag TextView once per holder, so bind only sets text.
         */
        inner class LabelHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvTag: TextView

            init {
                tvTag = itemView.findViewById<View>(R.id.tv_tag) as TextView
            }

            fun bind(mes: String) {
                tvTag.text = mes
            }
        }
    }

    /**
     * Starts the profile screen for the given family. The id goes into the "family_id" extra that
     * initView reads, and the default is 0L.
     */
    companion object {
        @JvmStatic
        fun open(context: Context, family_id: Long? = 0L) {
            val intent = Intent(context, FamilyProfileActivity::class.java)
            intent.putExtra("family_id", family_id)
            context.startActivity(intent)
        }
    }


}
