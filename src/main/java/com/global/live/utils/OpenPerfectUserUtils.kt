/*
 * Decides whether the signed-in user should be prompted to add impression tags or replace a
 * default profile photo, and opens those guide screens. isAllowOpen and open read the account's
 * user info and check whether either guide sheet is already attached to the activity. open,
 * openMatchDate and oldUserfirstOpen then route through openDetermine, openTag and openPhoto,
 * which launch EditInfoTagsActivity and UserAddPhotoSheet. One-time flags are kept as a JSON
 * string in the common preferences. Callers edit a copy and hand it to openTag or openPhoto, which
 * write it back.
 */
package com.global.live.utils

import androidx.core.content.ContextCompat
import android.app.Activity
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.RxLifecycleUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.common.AppController
import com.global.live.ui.user.EditInfoTagsActivity
import com.global.live.ui.user.sheet.UserAddPhotoSheet
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.solvevio.json.JSON
import org.json.JSONObject

object OpenPerfectUserUtils {

    /**
     * A single lazily created UserApi, shared by open and openTag.
     */
    private val userApi: UserApi by lazy { UserApi() }

    /**
     * Each call parses a fresh object, so edits are kept only when openTag or openPhoto writes the
     * object back to the preference.
     */
    fun getJsonObject(): JSONObject {
        val showPerfectUserData =
            AppInstances.getCommonPreference().getString("key_show_perfect_user_data", null)
        return if (showPerfectUserData != null) {
            JSON.parseObject(showPerfectUserData)
        } else {
            JSONObject()
        }
    }

    /**
     * A user marked as new in the previous version is never shown this guide. Otherwise the stored
     * flag decides, and it defaults to true until it has been written as false.
     */
    fun isShowOldUserfirst(): Boolean {
        //上个版本是新用户时不展示
        if (LiveConfig.liveConfig.is_new_user_of_last_ver == true) {
            return false
        }
        return getJsonObject().optBoolean("oldUserfirst", true)
    }

    /**
     * Six background colors, resolved on first access. AppController.instance must be non-null by
     * then.
     */
    val tagTextBgColcor: Array<Int> by lazy {
        arrayOf(
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_B_1),
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_B_2),
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_B_3),
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_B_4),
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_B_5),
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_B_6),
        )
    }

    /**
     * Six text colors, resolved lazily in the same way as tagTextBgColcor.
     */
    val tagTextTColcor: Array<Int> by lazy {
        arrayOf(
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_T_1),
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_T_2),
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_T_3),
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_T_4),
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_T_5),
            ContextCompat.getColor(AppController.instance!!, R.color.USER_ADD_TAG_T_6),
        )
    }


    /**
     * Defaults to true until openMatchDate persists firstHeartbeat as false.
     */
    fun isFirstHeartbeatChatOpen(): Boolean {
        return getJsonObject().optBoolean("firstHeartbeat", true)
    }

    /*老用户首次引导*/
    fun oldUserfirstOpen(
        activity: Activity,
        onReturn: ((result: Int, matchDate: String?) -> Unit)? = null
    ) {
        // Passing 1 instead of STABLE makes isAllowOpen check the default-photo condition as well
        // as tags.
        val result = isAllowOpen(activity, 1)
        if (result > 0 && isShowOldUserfirst()) {
            val jsonGet = getJsonObject()
            // Only the local copy is changed here. The flag is saved by openPhoto straight away,
            // but by openTag only after impressionsPreview returns a non-null result.
            jsonGet.put("oldUserfirst", false)
            if (result == 1 || result == 2) {
                // Result 1 means tags and photo are both missing, so isNext is true and the photo
                // sheet follows the tag screen. Result 2 opens the tag screen alone.
                openTag(
                    activity,
                    1,
                    result == 1,
                    onReturn,
                    null,
                    jsonObject = jsonGet
                )

            } else {
                // Reached only for result 3, where tags are set but the first photo is the default
                // one.
                openPhoto(activity, 1, onReturn, jsonObject = jsonGet)
            }
        } else {
            onReturn?.invoke(0, null)
        }
    }


    fun openMatchDate(
        activity: Activity,
        num: Int,
        onReturn: ((result: Int, matchDate: String?) -> Unit)? = null,
        matchDat: String? = null,
    ) {
        val jsonGet = getJsonObject()
        // The first-heartbeat flow takes priority over num. It runs once, then later calls fall
        // through to the when below.
        val isFirstHeartbeat = jsonGet.optBoolean("firstHeartbeat", true)
        val result = isAllowOpen(activity, 1)
        if (result > 0) {
            if (isFirstHeartbeat && result > 0) {
                //第一次心跳处理
                jsonGet.put("firstHeartbeat", false)
                if (result == 1 || result == 2) {
                    openTag(
                        activity,
                        2,
                        result == 1,
                        onReturn,
                        jsonObject = jsonGet
                    )
                } else {
                    openPhoto(activity, 2, onReturn, matchDat, jsonGet)
                }
                return
            }
            // num 0 opens with case 4 and num 1 with case 3. Any other num reports 0 without
            // showing anything.
            when (num) {
                0 -> {
                    open(activity, 4, onReturn)
                }
                1 -> {
                    open(activity, 3, onReturn)
                }
                else -> {
                    onReturn?.invoke(0, matchDat)
                }
            }
        } else {
            onReturn?.invoke(0, matchDat)
        }
    }

    /*引导页是否展示
    * 3 只展示引导照片页
    * 2 只展示印象标签页
    * 1 印象标签页和照片页都展示
    * 0 都不展示，*/
    fun isAllowOpen(activity: Activity, case_value: Int = STABLE): Int {
        // If either guide sheet is already shown, the result is 0, so the guide is not stacked
        // twice.
        if (BaseParentSheet.getSheetView(activity, R.id.id_user_add_tag) != null)
            return 0
        if (BaseParentSheet.getSheetView(activity, R.id.id_user_add_photo) != null)
            return 0
        val userInfo = AccountManager.getInstance().getUserInfo()
        // True when tags are missing. A null user info also counts, because null.takeIf yields
        // null.
        val isImpression =
            !(userInfo?.impressions.takeIf { !it.isNullOrEmpty() } != null)
        // With the default STABLE, the photo check is skipped, so this method can only return 0 or
        // 2.
        val isAvatar = if (case_value == STABLE) {
            false
        } else {
            userInfo?.arty_photos?.takeIf { !it.isNullOrEmpty() }
                ?.get(0)?.is_default ?: false
        }
        //当印象标签和头像都已经设置
        if (!isImpression && !isAvatar) {
            return 0
        }
        // For example, no tags and a default first photo gives 1. No tags with a custom photo
        // gives 2. Tags set with a default photo gives 3.
        return when {
            isImpression && isAvatar -> 1
            isImpression -> 2
            else -> 3
        }
    }

    /*用户是否还需要设置头像或印象标签*/
    fun isHavePhotoAndTag(): Boolean {
        val userInfo = AccountManager.getInstance().getUserInfo()
        // Uses the same tag test as isAllowOpen, but always checks the photo, whatever case is
        // being shown.
        var isRealImpression =
            !(userInfo?.impressions.takeIf { !it.isNullOrEmpty() } != null)
        val isAvatar = userInfo?.arty_photos?.takeIf { !it.isNullOrEmpty() }
            ?.get(0)?.is_default == true
        // True if either step is still pending: tags missing or the first photo is the default
        // one.
        return isRealImpression || isAvatar
    }


    /*回调数据callBackCode
      -1:引导页已经展示,或网络接口报错
      0:正常
      */
    fun open(
        activity: Activity,
        case_value: Int = STABLE,
        onReturn: ((result: Int, matchDate: String?) -> Unit)? = null,
        mid: Long? = null,
        matchDat: String? = null,
    ) {
        // An already visible guide is reported as -1, matching the callback codes listed above.
        if (BaseParentSheet.getSheetView(activity, R.id.id_user_add_tag) != null) {
            onReturn?.invoke(-1, null)
            return
        }
        //已经处于当前页面
        if (BaseParentSheet.getSheetView(activity, R.id.id_user_add_photo) != null) {
            onReturn?.invoke(-1, matchDat)
            return
        }
        val userInfo = AccountManager.getInstance().getUserInfo()
        // Unlike isAllowOpen, the photo check here applies for every case_value.
        val isImpression = !(userInfo?.impressions.takeIf { !it.isNullOrEmpty() } != null)
        val isAvatar =
            userInfo?.arty_photos?.takeIf { !it.isNullOrEmpty() }?.get(0)?.is_default ?: false
        //当印象标签和头像都已经设置
        if (!isImpression && !isAvatar) {
            onReturn?.invoke(0, matchDat)
            return
        }

        // Cases 6 to 9 skip the server check and go straight to openDetermine.
        when (case_value) {
            6, 7, 8, 9 -> {
                openDetermine(activity, case_value, onReturn, matchDat, isImpression, isAvatar)
                return
            }
        }
        // The server reply decides whether the guide may be shown. Status 0 proceeds, and any
        // other reply reports 0. The subscription is bound to the activity's lifecycle.
        mainThread(userApi.enrichImpressionCtl(case_value, mid))
            .compose(RxLifecycleUtil.bindUntilEvent(activity))
            .progressSubscribe(
                onNext = {
                    if (it != null && it.status == 0) {
                        openDetermine(activity, case_value, onReturn, matchDat, isImpression, isAvatar)
                    } else {
                        onReturn?.invoke(0, matchDat)
                    }
                }, context = when (case_value) {
                    // The activity is passed as progressSubscribe's context only for these cases.
                    // Other cases pass null.
                    2, 3, 4, 8 -> {
                        activity
                    }
                    else -> null
                },
                onError = {
                    onReturn?.invoke(-1, matchDat)
                }
            )
    }


    fun openDetermine(
        activity: Activity,
        case_value: Int,
        onReturn: ((result: Int, matchDate: String?) -> Unit)?,
        matchDat: String?,
        isSetImpression: Boolean,
        isSetPhoto: Boolean,
    ) {
        // This is checked again because open reaches this point after an asynchronous call, and a
        // sheet may have appeared in the meantime. Here it is reported as 0 with a null matchDat.
        if (BaseParentSheet.getSheetView(activity, R.id.id_user_add_tag) != null) {
            onReturn?.invoke(0, null)
            return
        }
        //已经处于当前页面
        if (BaseParentSheet.getSheetView(activity, R.id.id_user_add_photo) != null) {
            onReturn?.invoke(0, null)
            return
        }
        val map = HashMap<String, Any>()
        map["action"] = case_value
        // For example, tags and photo both missing logs "all". Tags missing only logs "tag".
        // Otherwise it logs "avatar".
        map["reason"] = if (isSetImpression && isSetPhoto) "all" else if (isSetImpression) "tag" else "avatar"
        liveEvent(
            activity,
            "show",
            "guide_info_popup",
            map
        )
        // When tags are missing, the tag screen opens first. isSetPhoto is passed as isNext, so
        // the photo sheet follows if needed.
        if (isSetImpression) {
            openTag(
                activity,
                case_value,
                isSetPhoto,
                onReturn,
                matchDat,
            )
        } else {
            openPhoto(activity, case_value, onReturn, matchDat)
        }
    }

    fun openTag(
        activity: Activity, case_value: Int = STABLE, isNext: Boolean = false,
        onReturn: ((result: Int, matchDate: String?) -> Unit)? = null,
        matchDat: String? = null,
        jsonObject: JSONObject? = null,
        isEdit: Boolean = false,
        isGuide: Int = 0
    ) {
        mainThread(userApi.impressionsPreview())
            .compose(RxLifecycleUtil.bindUntilEvent(activity))
            .progressSubscribe(
                onNext = {
                if (it != null) {
                    EditInfoTagsActivity.open(activity)
                    if (jsonObject != null) {
                        AppInstances.getCommonPreference().edit()
                            .putString("key_show_perfect_user_data", jsonObject.toString())
                            .apply()
                    }
                    // With isNext the photo step follows the tag step, and reports to onReturn.
                    if (isNext) {
                        // onReturn is handed to the photo sheet here and is not invoked by this
                        // method.
                        openPhoto(activity, case_value, onReturn, matchDat)
                        return@progressSubscribe
                    }
                }
                onReturn?.invoke(0, matchDat)
            }, context = activity, onError = {
                    onReturn?.invoke(-1, matchDat)
                })
    }

    fun openPhoto(
        activity: Activity,
        case_value: Int = STABLE,
        onReturn: ((result: Int, matchDate: String?) -> Unit)? = null,
        matchDat: String? = null,
        jsonObject: JSONObject? = null
    ) {
        // onReturn and matchDat are passed to the sheet. This method never invokes the callback
        // itself.
        UserAddPhotoSheet(activity, case_value, onReturn, matchDat).apply {
            showOption()
        }
        // The flags are saved as soon as the sheet is shown, with no server check first.
        if (jsonObject != null) {
            AppInstances.getCommonPreference().edit().putString(
                "key_show_perfect_user_data",
                jsonObject.toString()
            ).apply()
        }
    }

    /**
     * The default case value. In isAllowOpen it turns off the photo check, and in open it takes
     * the direct path without the server call.
     */
    private const val STABLE = 8
}
