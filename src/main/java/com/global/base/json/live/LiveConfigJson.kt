/*
 * Most settings are nullable with null defaults; heartbeat (30), msg_heartbeat (30L) and
 * theme_list (an empty ArrayList) are not. The JSON key room_lock is read into room_lock_map
 * through @Json. The room_lock property builds a new JSONObject from that map on every read, so
 * edits to the returned object never reach the map. The functions below only rename JVM accessors:
 * Java sees an xxxOf getter or an updateXxx setter next to the property's own accessor, and both
 * touch the same field.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.Json
import org.json.JSONObject

/**
 * The app-wide live configuration from the start config. Absent entries stay null or keep the
 * defaults below.
 */
data class LiveConfigJson(
    var rel_member: MemberJson? = null,
    var is_chat_job: Boolean? = null,
    var is_wnp_anchor: Boolean? = null,
    var is_union: Int? = null,
    var official_mids: List<Long>? = null,
    var debug_switch: Boolean? = null,
    var ca_check: Boolean? = null,
    var device_level: Int? = null,
    var heartbeat: Int = 30,
    var msg_heartbeat: Long = 30L,
    var splash_screen_dur: Long? = null,
    var config_stay_time: List<Int>? = null,
    var user_create_room_id: Long? = null,
    var has_pay: Boolean? = null,
    var is_new_user_of_last_ver: Boolean? = null,
    var is_natural_new_user: Boolean? = null,
    var new_home_switch: Boolean? = null,
    var hide_game_task: Boolean? = null,
    var show_room_bonu: Boolean? = null,
    var volume_up: Boolean? = null,
    var can_manager_change_type: Boolean? = null,
    var user_mission_first: Boolean? = null,
    var user_mission_second: Boolean? = null,
    var new_user_push_time: Int? = null,
    var user_push_duration: Int? = null,
    var impression_num_limit: Int? = null,
    var impression_enrich_reward: Int? = null,
    var fly_gener_dmk_cost_msg: String? = null,
    var bottom_tab_hit: Int? = null,
    var bottom_tab_dress_switch: Int? = null,
    var bottom_tab_voice_switch: Int? = null,
    var bottom_tab_feed_switch: Int? = null,
    var bottom_tab_facetime_switch: Int? = null,
    var web_url_config: LiveUrlJson? = null,
    var vip_config: LiveVipJson? = null,
    var ari_config: LiveAirJson? = null,
    var ari_name: Map<Int, String>? = null,
    var pk_config: PkConfigJson? = null,
    var func_config: FuncConfigJson? = null,
    var close_mic_policy: CloseMicPolicyJson? = null,
    var gift_combo_cfg: ArrayList<ComboConfigJson?>? = null,
    var shut_up_config: ShutUpConfigJson? = null,
    var me_show_location_config: MeConfigDataJson? = null,
    var new_medal_config: MedalConfigJson? = null,
    var forter_config: ForterConfigJson? = null,
    var lucky_game_preloading: GamePreloadJson? = null,
    var index_tab_config: BottomTabDataJson? = null,
    var square_tabs_v2: ArrayList<TabJson>? = null,
    var banners: ArrayList<LiveBannerJson>? = null,
    var bottom_banners: ArrayList<LiveBannerJson>? = null,
    var room_types: RoomTypesJson? = null,
    var share_types: List<ShareTypeJson>? = null,
    var theme_list: ArrayList<LiveTagJson> = ArrayList(),
    var special_identity_list: List<LiveSpecialIdentityListJson>? = null,
    var room_level_config: List<LevelJson>? = null,
    var custom_bg_cover_config: List<CustomBgCoverConfigJson>? = null,
    var sing_room_audio_effect: List<Int>? = null,
    var ludo_game_infos: ArrayList<RoomGameInfoJson>? = null,
    var assets_list: List<AssetsStructJson>? = null,
    var assets_list_when_in_use: List<AssetsStructJson>? = null,
    var upgrade_common: UpgradeConfigJson? = null,
    var upgrade_custom: UpgradeConfigJson? = null,
    var song_config: SongConfigJson? = null,
    var dress_3d_config: Dress3DJson? = null,
    var feed_config: FeedConfigJson? = null,
    var facetime_cfg: FacetimeConfigJson? = null,
    var template_room_enter: TemplateRoomEnterJson? = null,
    var my_voice_config: MyVoiceConfigJson? = null,
    @Json(name = "room_lock") var room_lock_map: Map<String, Any?>? = null,
    var main_tab_id_v2: Int? = null,
    var country_tab: TabJson? = null,
    var default_flag: FlagJson? = null
) {

    /**
     * The room lock prices as the lock sheet reads them, keyed by plan ("day1", "day30").
     */
    val room_lock: JSONObject?
        get() = room_lock_map?.let { JSONObject(it) }

    // The property already compiles to getWeb_url_config(), so declaring the same name again would
    // clash on the JVM. JvmName moves this one to webUrlConfigOf, and both return web_url_config.
    @JvmName("webUrlConfigOf")
    fun getWeb_url_config(): LiveUrlJson? = web_url_config

    // Java calls closeMicPolicyOf() here or getClose_mic_policy() for the property; both return
    // the same nullable value.
    @JvmName("closeMicPolicyOf")
    fun getClose_mic_policy(): CloseMicPolicyJson? = close_mic_policy

    // Java name upgradeCommonOf; upgrade_custom below follows the same pattern.
    @JvmName("upgradeCommonOf")
    fun getUpgrade_common(): UpgradeConfigJson? = upgrade_common

    @JvmName("upgradeCustomOf")
    fun getUpgrade_custom(): UpgradeConfigJson? = upgrade_custom

    // Returns the stored list itself, not a copy, so changes through it alter this config.
    @JvmName("squareTabsV2Of")
    fun getSquare_tabs_v2(): ArrayList<TabJson>? = square_tabs_v2

    // Returns null unchanged; no fallback to false is applied.
    @JvmName("hideGameTaskOf")
    fun getHide_game_task(): Boolean? = hide_game_task

    // Java name luckyGamePreloadingOf; returns the nullable field as stored.
    @JvmName("luckyGamePreloadingOf")
    fun getLucky_game_preloading(): GamePreloadJson? = lucky_game_preloading

    // Java name forterConfigOf; returns the nullable field as stored.
    @JvmName("forterConfigOf")
    fun getForter_config(): ForterConfigJson? = forter_config

    // The bottom-tab getters here and below return their Int? values unchanged, with no default
    // substituted for null.
    @JvmName("bottomTabHitOf")
    fun getBottom_tab_hit(): Int? = bottom_tab_hit

    @JvmName("bottomTabDressSwitchOf")
    fun getBottom_tab_dress_switch(): Int? = bottom_tab_dress_switch

    @JvmName("bottomTabVoiceSwitchOf")
    fun getBottom_tab_voice_switch(): Int? = bottom_tab_voice_switch

    @JvmName("bottomTabFeedSwitchOf")
    fun getBottom_tab_feed_switch(): Int? = bottom_tab_feed_switch

    // The property's own setter is already setAssets_list, so this one is renamed updateAssetsList
    // for Java.
    @JvmName("updateAssetsList")
    fun setAssets_list(assets_list: List<AssetsStructJson>?) {
        // Keeps the caller's list reference, so later changes to a mutable list passed in show
        // through here.
        this.assets_list = assets_list
    }

    // Java name updateAssetsListWhenInUse; assigns assets_list_when_in_use the same way.
    @JvmName("updateAssetsListWhenInUse")
    fun setAssets_list_when_in_use(assets_list_when_in_use: List<AssetsStructJson>?) {
        this.assets_list_when_in_use = assets_list_when_in_use
    }
}
