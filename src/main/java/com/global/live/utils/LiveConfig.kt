/*
 * Holds process-wide live-room configuration in one singleton: the live, gift and dress configs,
 * flag and emoji lists, channel, A/B data and verification-code countdowns. Every field is a plain
 * mutable property, so a write from any caller is seen by every later reader. Kotlin already
 * generates JVM getters and setters for these properties, such as setLoginConfig for isLoginConfig
 * and getLiveConfig for liveConfig. The explicit accessor functions would clash with those
 * generated names, so each one is given a distinct @JvmName while still reading and writing the
 * same field.
 */
package com.global.live.utils

import androidx.collection.ArrayMap
import com.global.base.json.account.ChannelListJson
import com.global.base.json.dress.SuitConfigJson
import com.global.base.json.dress.SuitJson
import com.global.base.json.live.ABJson
import com.global.base.json.live.EmojiTabJson
import com.global.base.json.live.FlagJson
import com.global.base.json.live.GiftDataJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.LiveConfigJson
import com.global.base.json.masterUnion.TaskCenterEntranceJson

object LiveConfig {
    var isLoginConfig = false // 判断是否是登录之前的配置

    /**
     * Other names for isLoginConfig used by the login screens.
     */
    var loginConfig: Boolean
        /**
         * This property has no backing field of its own; both accessors go through isLoginConfig,
         * so the two names can never disagree.
         */
        @JvmName("loginConfigValue") get() = isLoginConfig
        @JvmName("loginConfigSet") set(value) {
            isLoginConfig = value
        }

    /**
     * The property isLoginConfig already compiles to a JVM setter named setLoginConfig, so this
     * function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("setLoginConfigFlag")
    fun setLoginConfig(value: Boolean) {
        isLoginConfig = value
    }

    // 配置文件
    var liveConfig = LiveConfigJson() // 直播配置
    var giftConfig: ArrayList<GiftDataJson>? = null // 礼物配置
    var dressConfig: SuitConfigJson? = null // 装扮配置
    /**
     * Keyed by string, with a Long value for each key; a new entry for an existing key replaces
     * the old value.
     */
    var verificationCodes = ArrayMap<String, Long>() // 获取验证码的倒计时缓存

    var verificationCodeTime: Long? = null

    var default_flag // 默认选中的
            : FlagJson? = null

    var sortedFlagList: ArrayList<FlagJson>? = null // 选择国旗页面数据

    var default_suit_list: ArrayList<SuitJson>? = null
    var get_fmrc_property_list: ArrayList<GiftJson>? = null
    var emojiList: ArrayList<EmojiTabJson>? = null
    var channel: ChannelListJson? = null // 来源渠道
    var task_center_entrance: TaskCenterEntranceJson? = null
    var abJson: ABJson? = null
    var isShowFreeCard = false

    /**
     * Getter and setter functions for the fields above, for callers that use them by those names.
     */
    @JvmName("liveConfigOf")
    fun getLiveConfig(): LiveConfigJson = liveConfig

    /**
     * The liveConfig property already produces JVM methods named getLiveConfig and setLiveConfig,
     * which is why these functions are renamed.
     */
    @JvmName("liveConfigSet")
    fun setLiveConfig(value: LiveConfigJson) {
        liveConfig = value
    }

    @JvmName("giftConfigSet")
    fun setGiftConfig(value: ArrayList<GiftDataJson>?) {
        giftConfig = value
    }

    /**
     * The same clash applies here, because the underscored property name gives a generated setter
     * with this exact Kotlin name.
     */
    @JvmName("getFmrcPropertyListSet")
    fun setGet_fmrc_property_list(value: ArrayList<GiftJson>?) {
        get_fmrc_property_list = value
    }

    @JvmName("channelOf")
    fun getChannel(): ChannelListJson? = channel

    @JvmName("channelSet")
    fun setChannel(value: ChannelListJson?) {
        channel = value
    }

    @JvmName("verificationCodeTimeOf")
    fun getVerificationCodeTime(): Long? = verificationCodeTime

    @JvmName("verificationCodeTimeSet")
    fun setVerificationCodeTime(value: Long?) {
        verificationCodeTime = value
    }

    /**
     * Returns the same object as the default_flag property, which is null until something assigns
     * it.
     */
    @JvmName("defaultFlagOf")
    fun getDefault_flag(): FlagJson? = default_flag

    @JvmName("emojiListOf")
    fun getEmojiList(): ArrayList<EmojiTabJson>? = emojiList
}
