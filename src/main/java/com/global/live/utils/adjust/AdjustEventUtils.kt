/*
 * Sends analytics events for registration, login, live-room actions and retention milestones to
 * the Adjust SDK, and for most of them also to an optional Firebase logger held in HiyaBase and to
 * Branch. Each Adjust event token sits in a mutable field, and init() swaps in a second set when
 * HiyaBase.isGame is true, so init() should run before anything is sent. Three daily counters
 * report their event once when a set count is reached on the same day. resetTime() clears the
 * counters when the day changes, and saveTime() and initTime() keep them as JSON in the common
 * preferences. sendRegComplete() records the registration time that day0Time10min() and
 * day0Time20min() measure against.
 */
package com.global.live.utils.adjust

import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.global.base.HiyaBase
import com.global.base.utils.DateUtils
import com.global.live.background.AppInstances
import com.solvevio.common.base.BaseApplication
import com.solvevio.json.JSON
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import org.json.JSONObject

object AdjustEventUtils {
    /**
     * Preference key under which saveTime() writes, and initTime() reads, the JSON holding the day
     * start and the three counters.
     */
    const val KEY_ADJUST_TIME = "key_adjust_time"

    /**
     * Daily counters; each is compared with an exact threshold, not with at least, so while a
     * count only rises within a day its event is sent at most once that day.
     */
    private var liveSuccessCount: Long = 0
    private var liveShowCount: Long = 0
    private var joinLiveUserCount: Long = 0

    /**
     * Start of the current counting day, set by resetTime() when it finds the stored time is not
     * on today's date.
     */
    private var liveUploadTime: Long = 0L //最后上报时间

    /**
     * Set by sendRegComplete(); a value of 0 or less makes both Day0 methods return early.
     * day0Time20min() sets it back to 0 after reporting.
     */
    private var accountInitInfoTime: Long = 0L

    /**
     * Keeps day0Time10min() to one report per process; it is held only in memory and is not saved.
     */
    private var isLoadDay0Time10min: Boolean = false

    /**
     * Default Adjust tokens, used unless init() replaces them for the game build.
     */
    private var EventCode_RegComplete: String = "x06q40"
    private var EventCode_RegMale: String = "sn7vmp"
    private var EventCode_RegFemale: String = "m8aikn"
    private var EventCode_Reg18Down: String = "i3yexf"
    private var EventCode_Reg18_35: String = "zfuusx"
    private var EventCode_Reg35Up: String = "w66nzp"
    private var EventCode_LiveEnter: String = "sqbpm4"
    private var EventCode_LiveChat: String = "tbr8ik"
    private var EventCode_LiveShare: String = "fzdp5k"
    private var EventCode_GiftSend: String = "f90hfe"
    private var EventCode_MessageSend: String = "hebw3w"
    private var EventCode_Follow: String = "sketq3"
    private var EventCode_Activate: String = "x1c80r"
    private var EventCode_JoinLiveUser: String = "2smdhc"
    private var EventCode_LiveSuccess: String = "my6bw8"
    private var EventCode_LiveShow: String = "hsn00j"
    private var EventCode_Day3Active: String = "p6l09y"
    private var EventCode_Day5Active: String = "pruioe"
    private var EventCode_ClickPurchaseButton: String = "gr5tl4"
    private var EventCode_Day0Time10min: String = "xksveo"
    private var EventCode_Day0Time20min: String = "igdudi"
    private var EventCode_LoginSuccess: String = "dnsayi"

    /**
     * Keeps the last parsed or saved JSON, so saveTime() writes into the same object that
     * initTime() loaded.
     */
    private var jsonObject: JSONObject = JSONObject()

    /**
     * Only reassigns tokens when HiyaBase.isGame is true; some game values equal the defaults.
     * Events sent before this call use the default tokens.
     */
    fun init() {
        if (HiyaBase.isGame) {
            EventCode_RegComplete = "xi50p7"
            EventCode_RegMale = "a56un0"
            EventCode_RegFemale = "lvgl9b"
            EventCode_Reg18Down = "i3yexf"
            EventCode_Reg18_35 = "zfuusx"
            EventCode_Reg35Up = "w66nzp"
            EventCode_LiveEnter = "sqbpm4"
            EventCode_LiveChat = "tbr8ik"
            EventCode_LiveShare = "fzdp5k"
            EventCode_GiftSend = "ghkvt0"
            EventCode_MessageSend = "oiyk2q"
            EventCode_Follow = "yshq4i"
            EventCode_Activate = "dfoj2d"
            EventCode_JoinLiveUser = "2smdhc"
            EventCode_LiveSuccess = "jmq7mc"
            EventCode_LiveShow = "hsn00j"
            EventCode_Day3Active = "p6l09y"
            EventCode_Day5Active = "pruioe"
            EventCode_ClickPurchaseButton = "zh4l75"
            EventCode_Day0Time10min = "xksveo"
            EventCode_Day0Time20min = "igdudi"
            EventCode_LoginSuccess = "qgj3s6"
        }
    }

    /**
     * A null or empty token returns here and never reaches Adjust.
     */
    fun sendEvent(strEvent: String?) {
        if (TextUtils.isEmpty(strEvent)) {
            return
        }
        Adjust.trackEvent(AdjustEvent(strEvent))
    }

    fun sendFirebaseEvent(strEvent: String?) {
        // When no Firebase logger is set, or the name is null, this does nothing.
        val eventInvoker = HiyaBase.firebaseLogEvent
        if (strEvent != null) eventInvoker?.invoke(strEvent)
    }

    /**
     * Logs a custom Branch event under the given name, using the application context from
     * BaseApplication.
     */
    fun sendBranchEvent(strEvent: String?) {
        val branchEvent = BranchEvent(strEvent)
        branchEvent.logEvent(BaseApplication.getAppContext())
    }


    /**
     * Stores the time before sending so the 10 and 20 minute checks count from this call. A second
     * registration moves the start forward. The Branch side uses the standard registration type,
     * not a custom name.
     */
    fun sendRegComplete() {
        accountInitInfoTime = System.currentTimeMillis()
        AdjustEventUtils.sendEvent(
            EventCode_RegComplete
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("Registration_Complete")
        val branchEvent = BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)
        branchEvent.logEvent(BaseApplication.getAppContext())
    }

    fun sendLoginSuccess() {
        AdjustEventUtils.sendEvent(
            EventCode_LoginSuccess
        )
    }

    fun sendRegMale() {
        AdjustEventUtils.sendEvent(
            EventCode_RegMale
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("Registration_Male")
        val branchEvent = BranchEvent("Registration_Male")
        branchEvent.logEvent(BaseApplication.getAppContext())
    }

    fun sendRegFemale() {
        AdjustEventUtils.sendEvent(
            EventCode_RegFemale
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("Registration_Female")
        val branchEvent = BranchEvent("Registration_Female")
        branchEvent.logEvent(BaseApplication.getAppContext())
    }

    fun sendReg18Down() {
        AdjustEventUtils.sendEvent(
            EventCode_Reg18Down
        )
    }

    fun sendReg18_35() {
        AdjustEventUtils.sendEvent(
            EventCode_Reg18_35
        )
    }

    fun sendReg35Up() {
        AdjustEventUtils.sendEvent(
            EventCode_Reg35Up
        )
    }


    /**
     * Maps action codes 1 to 8 to the senders below, and any other value does nothing. Codes 6 to
     * 8 go to counting methods that report only at their threshold.
     */
    fun sendEvent(type: Int) {
        when (type) {
            1 -> {
                sendLiveEnter()
            }
            2 -> {
                sendLiveChat()
            }
            3 -> {
                sendLiveShare()
            }
            4 -> {
                sendGiftSend()
            }
            5 -> {
                sendFollow()
            }
            6 -> {
                joinLiveUser()
            }
            7 -> {
                liveSuccess()
            }
            8 -> {
                liveShow()
            }
        }
    }

    /**
     * 进入直播间
     */
    fun sendLiveEnter() {
        AdjustEventUtils.sendEvent(
            EventCode_LiveEnter
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("live_enter")
        val branchEvent = BranchEvent("live_enter")
        branchEvent.logEvent(BaseApplication.getAppContext())
    }

    /**
     * 评论信息
     */
    fun sendLiveChat() {
        AdjustEventUtils.sendEvent(
            EventCode_LiveChat
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("Live_Chat")
        val branchEvent = BranchEvent("Live_Chat")
        branchEvent.logEvent(BaseApplication.getAppContext())
    }

    /**
     * 直播间转发
     */
    fun sendLiveShare() {
        AdjustEventUtils.sendEvent(
            EventCode_LiveShare
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("Live_Share")
        val branchEvent = BranchEvent("Live_Share")
        branchEvent.logEvent(BaseApplication.getAppContext())
    }

    fun sendGiftSend() {
        AdjustEventUtils.sendEvent(
            EventCode_GiftSend
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("Gift_Send")
        val branchEvent = BranchEvent("Gift_Send")
        branchEvent.logEvent(BaseApplication.getAppContext())
    }

    fun sendMessageSend() {
        AdjustEventUtils.sendEvent(
            EventCode_MessageSend
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("Message_Send")
        val branchEvent = BranchEvent("Message_Send")
        branchEvent.logEvent(BaseApplication.getAppContext())
    }

    fun sendFollow() {
        AdjustEventUtils.sendEvent(
            EventCode_Follow
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("follow_user")
        val branchEvent = BranchEvent("follow_user")
        branchEvent.logEvent(BaseApplication.getAppContext())
    }

    fun sendActivate() {
        AdjustEventUtils.sendEvent(
            EventCode_Activate
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("day_1_activate")
        val branchEvent = BranchEvent("day_1_activate")
        branchEvent.logEvent(BaseApplication.getAppContext())
    }

    /**
     * 当天进入直播间满5次时上报
     */
    fun joinLiveUser() {
        // resetTime() runs before the increment so a count left from an earlier day is cleared
        // first. For example, with 4 counts yesterday, today's first call gives 1, not 5.
        resetTime()
        joinLiveUserCount++
        if (joinLiveUserCount == 5L) {
            // Runs only on the fifth call of the day. The sixth and later calls send nothing, and
            // no Branch event is logged here.
            AdjustEventUtils.sendEvent(
                EventCode_JoinLiveUser
            )
            val eventInvoker = HiyaBase.firebaseLogEvent
            eventInvoker?.invoke("join_live_user")
        }
        // Saves after every call, so the count carries across a restart once initTime() has
        // reloaded it.
        saveTime()
    }

    /**
     * 当天开播满10次时上报
     */
    fun liveSuccess() {
        resetTime()
        liveSuccessCount++
        if (liveSuccessCount == 10L) {
            // Reached only when the count is exactly 10 that day, so the eleventh call and those
            // after it send nothing.
            AdjustEventUtils.sendEvent(
                EventCode_LiveSuccess
            )
            val eventInvoker = HiyaBase.firebaseLogEvent
            eventInvoker?.invoke("live_success")
        }
        saveTime()
    }

    /**
     * 当天 liveShow 满5次时上报
     */
    fun liveShow() {
        resetTime()
        liveShowCount++
        if (liveShowCount == 5L) {
            // Like joinLiveUser(), this reports on exactly the fifth call of the day and is
            // counted separately from it.
            AdjustEventUtils.sendEvent(
                EventCode_LiveShow
            )
            val eventInvoker = HiyaBase.firebaseLogEvent
            eventInvoker?.invoke("live_show")
        }
        saveTime()
    }

    /**
     * 第3天活跃
     */
    fun Day3Active() {
        AdjustEventUtils.sendEvent(
            EventCode_Day3Active
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("Day_3_Active")
    }

    /**
     * 第5天活跃
     */
    fun Day5Active() {
        AdjustEventUtils.sendEvent(
            EventCode_Day5Active
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("Day_5_Active")
    }

    /**
     * 点击购买按钮
     */
    fun ClickPurchaseButton() {
        AdjustEventUtils.sendEvent(
            EventCode_ClickPurchaseButton
        )
        val eventInvoker = HiyaBase.firebaseLogEvent
        eventInvoker?.invoke("Click_purchase_button")
    }

    /**
     * 注册完成超过10分钟后上报一次
     */
    fun day0Time10min() {
        // Once it has reported, every later call returns here for the rest of the process, even
        // after a new registration.
        if (isLoadDay0Time10min) {
            return
        }
        if (accountInitInfoTime <= 0) {
            return
        }

        // This checks elapsed time against 10 * 60 * 1000 = 600,000 ms. With registration at t, a
        // call at t + 600,001 ms reports, while a call at t + 600,000 ms does not.
        if (System.currentTimeMillis() - accountInitInfoTime > 10 * 60 * 1000) {
            isLoadDay0Time10min = true
            AdjustEventUtils.sendEvent(
                EventCode_Day0Time10min
            )
            val eventInvoker = HiyaBase.firebaseLogEvent
            eventInvoker?.invoke("Day0_time_10min")
        }
    }

    /**
     * 注册完成超过20分钟后上报一次
     */
    fun day0Time20min() {
        // Has no flag of its own. Clearing accountInitInfoTime when it reports is what limits it
        // to one report per registration.
        if (accountInitInfoTime <= 0) {
            return
        }

        // The limit is 20 * 60 * 1000 = 1,200,000 ms. With registration at t, a call at t +
        // 1,200,001 ms reports, while a call at t + 1,200,000 ms does not.
        if (System.currentTimeMillis() - accountInitInfoTime > 20 * 60 * 1000) {
            // From here on, day0Time10min() also returns early. If it has not yet reported for
            // this registration, it will not report for it.
            accountInitInfoTime = 0
            AdjustEventUtils.sendEvent(
                EventCode_Day0Time20min
            )
            val eventInvoker = HiyaBase.firebaseLogEvent
            eventInvoker?.invoke("Day0_time_20min")
        }
    }

    /**
     * 重置时间
     */
    fun resetTime() {
        // When the stored time is not on today's date, all three counters go to 0 and the day
        // start moves to now. Within the same day nothing changes, so liveUploadTime keeps the
        // time of the day's first call.
        if (!DateUtils.isSameDay(liveUploadTime)) {
            liveSuccessCount = 0
            liveShowCount = 0
            joinLiveUserCount = 0
            liveUploadTime = System.currentTimeMillis()
        }
    }

    /**
     * Should run before any counting method, because the first saveTime() writes the counters held
     * in memory over whatever was stored.
     */
    fun initTime() {
        try {
            val strData =
                AppInstances.getCommonPreference().getString(KEY_ADJUST_TIME, null)
            if (!TextUtils.isEmpty(strData)) {
                // A missing key reads as 0 through optLong. If parsing fails, the stack trace is
                // printed and the current counter values are kept.
                jsonObject = JSON.parseObject(strData)
                liveUploadTime = jsonObject.optLong("liveUploadTime")
                liveSuccessCount = jsonObject.optLong("liveSuccessCount")
                liveShowCount = jsonObject.optLong("liveShowCount")
                joinLiveUserCount = jsonObject.optLong("joinLiveUserCount")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveTime() {
        try {
            jsonObject.put("liveUploadTime", liveUploadTime)
            jsonObject.put("liveSuccessCount", liveSuccessCount)
            jsonObject.put("liveShowCount", liveShowCount)
            jsonObject.put("joinLiveUserCount", joinLiveUserCount)
            // apply() hands the write to SharedPreferences without waiting for it to finish. The
            // other keys in jsonObject are written back with it.
            AppInstances.getCommonPreference().edit().putString(KEY_ADJUST_TIME, jsonObject.toString()).apply()
        } catch (e: Exception) {
        }
    }


}
