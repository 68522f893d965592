/*
 * Holds the state for a profile-editing screen. Each editable field is copied once from the
 * signed-in account's `userInfo` into Compose `MutableState`, which recomposes readers on change.
 * The screen's host assigns the nullable click lambdas, and the UI invokes them. `updateMes` sends
 * an update request and hands the returned member and tip to its callback. It does not touch these
 * states, so callers must write new values back themselves.
 */
package com.global.live.ui.user.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.account.ProfileGiftJson
import com.global.base.json.img.URLStruct
import com.global.base.json.live.ImpressionJson
import com.global.base.json.post.SimpleTopicJson
import com.global.base.json.post.VoiceFeedJson
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi

class EditInfoViewModel : ViewModel() {

    /**
     * All click callbacks stay null until the host assigns them, so callers must use safe calls.
     */
    var voiceClick: (() -> Unit)? = null
    var avatarHelpClick: (() -> Unit)? = null
    var giftItemClick: ((ProfileGiftJson, MutableState<Int>) -> Unit)? = null
    var bioClick: (() -> Unit)? = null
    var tageClick: (() -> Unit)? = null
    var usernameClick: (() -> Unit)? = null
    var dynamicDevClick: (() -> Unit)? = null
    var avatarClick: (() -> Unit)? = null
    var genderClick: (() -> Unit)? = null
    var birthClick: (() -> Unit)? = null
    var homeTownClick: (() -> Unit)? = null
    var residenceClick: (() -> Unit)? = null
    var closeClick: (() -> Unit)? = null

    private val accountApi by lazy { AccountApi() }

    /**
     * A snapshot taken when the ViewModel is created. Later changes to the account are not
     * reflected in the states below unless they are reassigned.
     */
    val memberJson: MemberJson = AccountManager.getInstance().userInfo

    var needFlush: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(false)

    var flushEvent: Int = -1

    var avaUrl: MutableState<URLStruct?> = mutableStateOf(memberJson.avatar_urls)

    /**
     * Missing values fall back to defaults: gender becomes 0, birth becomes 0L, and name and bio
     * become an empty string.
     */
    var gender: MutableState<Int> = mutableStateOf(memberJson.gender?:0)

    var birth: MutableState<Long> = mutableStateOf(memberJson.birth?:0L)

    var name: MutableState<String?> = mutableStateOf(memberJson.name?:"")

    var bio: MutableState<String?> = mutableStateOf(memberJson.sign?:"")

    /**
     * Only the member's own `impressions` are editable here; `sys_impressions` are not included.
     */
    var tags: MutableState<List<ImpressionJson>?> = mutableStateOf(memberJson.impressions)

    /**
     * This duplicates `voiceInfo`'s URL, so both states must be updated together to stay
     * consistent.
     */
    var voice: MutableState<String?> = mutableStateOf(memberJson.voice_info?.voice_url)

    var voiceInfo: MutableState<VoiceFeedJson?> = mutableStateOf(memberJson.voice_info)

    var homeTown: MutableState<String?> = mutableStateOf(memberJson.hometown_country_name)

    var residence: MutableState<String?> = mutableStateOf(memberJson.residence_country_name)

    var homeTownChange: MutableState<Boolean?> = mutableStateOf(memberJson.allow_update_hometown)

    var residenceChange: MutableState<Boolean?> = mutableStateOf(memberJson.allow_update_residence)

    var percent: MutableState<Float> = mutableStateOf(0f)

    var rewardList = mutableStateListOf<ProfileGiftJson>()

    var guideList: MutableLiveData<ArrayList<Int>> = MutableLiveData()

    var guideMes: MutableState<String?> = mutableStateOf("")

    private val topicState: MutableState<SimpleTopicJson?> = mutableStateOf<SimpleTopicJson?>(null)

    /**
     * The plain property is backed by a state, so Compose still tracks reads of `topic` through
     * the getter.
     */
    var topic: SimpleTopicJson?
        get() {
            return topicState.value
        }
        set(value) {
            topicState.value = value
        }

    var showReward: MutableState<Boolean> = mutableStateOf(false)

    fun updateMes(
        typ: Int,
        query: Int = 0,
        cover_id: Long? = null,
        name: String? = null,
        birth: Long? = null,
        sign: String? = null,
        gender: Int? = null,
        success: ((memberJson: MemberJson?, tip: String?) -> Unit)? = null
    ) {
        // The arguments are forwarded to `updateV2` in declaration order, with null fields passed
        // as-is. The result is delivered on the main thread, and `success` receives `member` and
        // `dress_msg`.
        mainThread(accountApi.updateV2(typ,query, cover_id, name, birth, sign, gender))
            .progressSubscribe({
                success?.invoke(it?.member, it?.dress_msg)
            })
    }
}
