/*
 * Models a user with a large set of optional fields. Nearly all are nullable, so a missing JSON
 * key simply leaves null. The class is Parcelable so a member can pass between components, but
 * only a small identity subset travels. writeToParcel emits id first and then twenty-four further
 * fields in a fixed order, and the Parcel constructor reads that same sequence back. Helper
 * methods meant for Java callers take @JvmName names so they can sit beside the accessors Kotlin
 * generates for the same properties.
 */
package com.global.base.json.account

import android.os.Parcel
import android.os.Parcelable
import com.global.base.json.dress.MemberDressJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.family.FamilyLevelInfo
import com.global.base.json.img.URLStruct
import com.global.base.json.live.FlagJson
import com.global.base.json.live.GiftLevelResult
import com.global.base.json.live.GiftJson
import com.global.base.json.live.ImpressionJson
import com.global.base.json.live.LiveMedalJson
import com.global.base.json.live.LivePrivilegeJson
import com.global.base.json.live.PrivilegeJson
import com.global.base.json.live.RelationJson
import com.global.base.json.live.RoomJson
import com.global.base.json.post.VoiceFeedJson
import com.global.base.json.user.AristocracyJson

/**
 * A user as the server sends it. Only id is required; every other field stays null when absent.
 */
data class MemberJson(
    var id: Long = 0,
    var name: String? = null,
    var avatar: String? = null,
    var avatar_urls: URLStruct? = null,
    var gender: Int? = null,
    var birth: Long? = null,
    var age: Int? = null,
    var sign: String? = null,
    var zyid: String? = null,
    var official: Int? = null,
    var phone: String? = null,
    var magic_phone: String? = null,
    var flag: FlagJson? = null,
    var is_bind_facebook: Boolean? = null,
    var is_bind_facebook1: Boolean? = null,
    var is_bind_facebook2: Boolean? = null,
    var is_bind_google: Boolean? = null,
    var is_bind_tiktok: Boolean? = null,
    var is_bind_apple: Boolean? = null,
    var is_had_pwd: Boolean? = null,
    var did_count: Int? = null,
    var live_privilege: LivePrivilegeJson? = null,
    var aristocracy: AristocracyJson? = null,
    var wealth_level: LiveMedalJson? = null,
    var charm_level: LiveMedalJson? = null,
    var user_exp: GiftLevelResult? = null,
    var special_style: SpecialStyleJson? = null,
    var special_identity: ArrayList<SpecialIdentifyJson>? = null,
    var is_new_user: Boolean? = null,
    var gender_fixed: Int? = null,
    var feeling: MoodDataJson? = null,
    var voice_info: VoiceFeedJson? = null,
    var impressions: List<ImpressionJson>? = null,
    var sys_impressions: List<ImpressionJson>? = null,
    var socialize_photos: List<SocializeImageJson>? = null,
    var arty_photos: ArrayList<URLStruct>? = null,
    var homepage_background: String? = null,
    var hometown_country_name: String? = null,
    var residence_country_name: String? = null,
    var allow_update_hometown: Boolean? = null,
    var allow_update_region: Boolean? = null,
    var allow_update_residence: Boolean? = null,
    var show_room: RoomJson? = null,
    var relation: Int? = null,
    var relation_type: Int? = null,
    var relation_info: RelationJson? = null,
    var relation_list: List<RelationUserInfoJson>? = null,
    var cp_info: RelationUserInfoJson? = null,
    var rel_member: MemberJson? = null,
    var block_relation: Int? = null,
    var is_blocked: Boolean? = null,
    var atted: Int? = null,
    var liked: Boolean? = null,
    var like_count: Int? = null,
    var fans_num: Int? = null,
    var follow_num: Int? = null,
    var friend_cnt: Int? = null,
    var visit_num: Int? = null,
    var new_fans: Int? = null,
    var new_friend_cnt: Int? = null,
    var new_visited_num: Int? = null,
    var join_room_cnt: Long? = null,
    var joined_days: Long? = null,
    var medal_cnt: Int? = null,
    var wear_medal_list: ArrayList<MedalJson>? = null,
    var vfx_cnt: Int? = null,
    var vfx_privilege_list: List<PrivilegeJson>? = null,
    var gifts: List<GiftJson>? = null,
    var gift_from_top_list: List<SendGiftUserInfoJson>? = null,
    var family: FamilyBaseInfoJson? = null,
    var role: Int? = null,
    var level_info: FamilyLevelInfo? = null,
    var gold: Long? = null,
    var extra: Long? = null,
    var mark: String? = null,
    var group_role: Int? = null,
    var joined_room: Boolean? = null,
    var user_status_room_id: Long? = null,
    var user_status_online: Boolean? = null,
    var online_status: Int? = null,
    var online_desc: String? = null,
    var user_friend_status: Int? = null,
    var is_can_send_msg: Boolean? = null,
    var show_chat_card: Boolean? = null,
    var profile_rate: Int? = null,
    var profile_reward_dot: Int? = null,
    var default_tab: Int? = null,
    var user_data_privacy: Int? = null,
    var user_receive_permission: Int? = null,
    var open_forbid_follow: Int? = null,
    var open_failed_to_find: Int? = null,
    var diamonds: Double? = null,
    var tickets: Double? = null,
    var overage: Double? = null,
    var tile_area: List<MeTabToolJson>? = null,
    var dress_info_3d: MemberDressJson? = null,
    var is_show: Boolean? = null,
    var vt: Long? = null,
    var ext: Any? = null,
    var app_inside_push: Int? = null,
    var hi_switch: Int? = null,
    var hi_switch_show: Boolean? = null,
    var allow_chat_block_mode: Boolean? = null,
    var bind_facebook_config: BindFacebookConfigJson? = null,
    var special_icon: String? = null,
    var show_remind_update_country: Boolean? = null,
    var is_put_new_user_anchor: Boolean? = null,
    var quick_match_room_id: Long? = null,
    var main_tab_id: Int? = null,
    var main_kind_id: Int? = null,
    var open_room_from: String? = null,
    var deeplink: String? = null,
    var voice_ab: Boolean? = null,
    var bottom_tab_hit: Int? = null,
    var bottom_tab_voice_switch: Int? = null,
    var bottom_tab_feed_switch: Int? = null,
    var bottom_tab_dress_switch: Int? = null,
    var bottom_tab_facetime_switch: Int? = null,
    var profile_guide: ProfileGuideJson? = null,
) : Parcelable {

    /**
     * Bound to Facebook through any of the three Facebook bindings.
     */
    val isBindFacebook: Boolean
        get() = is_bind_facebook == true || is_bind_facebook1 == true || is_bind_facebook2 == true

    // Treats a null is_bind_facebook2 as false, so callers get a plain Boolean. @JvmName gives
    // Java the name isBindFacebook2() instead of the snake-case property name.
    @JvmName("isBindFacebook2")
    fun is_bind_facebook2(): Boolean = is_bind_facebook2 == true

    // Returns true only when is_bind_google is exactly true; both null and false give false. Java
    // callers see this as isBindGoogle().
    @JvmName("isBindGoogle")
    fun is_bind_google(): Boolean = is_bind_google == true

    // Same null-as-false rule as the Google check, so an absent is_bind_tiktok reads as not bound.
    // Java callers see this as isBindTiktok().
    @JvmName("isBindTiktok")
    fun is_bind_tiktok(): Boolean = is_bind_tiktok == true

    // Without @JvmName, this function and the zyid property's generated getter would both compile
    // to getZyid() and clash. Kotlin callers still write getZyid(), while Java callers use
    // zyidOf().
    @JvmName("zyidOf")
    fun getZyid(): String? = zyid

    // The aristocracy property's getter already owns the JVM name getAristocracy(), so this
    // function is exposed to Java as aristocracyOf().
    @JvmName("aristocracyOf")
    fun getAristocracy(): AristocracyJson? = aristocracy

    // The getter generated for live_privilege compiles to getLive_privilege(), so this duplicate
    // is renamed livePrivilegeOf() to avoid a platform clash.
    @JvmName("livePrivilegeOf")
    fun getLive_privilege(): LivePrivilegeJson? = live_privilege

    // The renaming keeps this function apart from the special_identity getter. It returns the same
    // list reference, not a copy.
    @JvmName("specialIdentityOf")
    fun getSpecial_identity(): ArrayList<SpecialIdentifyJson>? = special_identity

    // The getter for family already compiles to getFamily(), so Java reaches this function as
    // familyOf().
    @JvmName("familyOf")
    fun getFamily(): FamilyBaseInfoJson? = family

    // The var's own setter already compiles to setUser_receive_permission(Integer), so this
    // explicit setter takes the JVM name updateUserReceivePermission. Both assign the same field.
    @JvmName("updateUserReceivePermission")
    fun setUser_receive_permission(user_receive_permission: Int?) {
        // this. is needed because the parameter has the same name and shadows the property.
        this.user_receive_permission = user_receive_permission
    }

    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled come
     * back null.
     */
    constructor(parcel: Parcel) : this(parcel.readLong()) {
        // id was already consumed by readLong in the delegating this(...) call, so reading resumes
        // at name. Every line here must stay in writeToParcel's order, or each later field
        // receives its neighbour's bytes.
        name = parcel.readString()
        avatar = parcel.readString()
        // readParcelable returns null when writeParcelable was given null, so an absent
        // avatar_urls survives the round trip.
        avatar_urls = parcel.readParcelable(URLStruct::class.java.classLoader)
        // readValue returns whatever boxed value writeValue stored, or null. The as? Int cast
        // turns any other type into null instead of throwing: a gender of 1 comes back as 1, and a
        // null gender as null.
        gender = parcel.readValue(Int::class.java.classLoader) as? Int
        birth = parcel.readValue(Long::class.java.classLoader) as? Long
        sign = parcel.readString()
        zyid = parcel.readString()
        official = parcel.readValue(Int::class.java.classLoader) as? Int
        phone = parcel.readString()
        magic_phone = parcel.readString()
        // Nullable Booleans go through writeValue and readValue so all three states (true, false
        // and null) survive. A plain writeInt could not carry null.
        is_bind_facebook = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        is_bind_facebook1 = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        is_bind_facebook2 = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        is_bind_google = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        is_bind_tiktok = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        is_bind_apple = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        is_had_pwd = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        live_privilege = parcel.readParcelable(LivePrivilegeJson::class.java.classLoader)
        feeling = parcel.readParcelable(MoodDataJson::class.java.classLoader)
        is_new_user = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        gender_fixed = parcel.readValue(Int::class.java.classLoader) as? Int
        role = parcel.readValue(Int::class.java.classLoader) as? Int
        // These last two must match the write order exactly. If only one side were swapped, the
        // Long room id would meet the Boolean cast and as? would quietly make both fields null.
        user_status_online = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        user_status_room_id = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    // id is written as a raw long with no type tag, so it must be read with readLong, unlike the
    // tagged nullable fields that follow. Fields not listed here, such as age, flag or family, are
    // dropped. The rebuilt member therefore differs from the original under data-class equals
    // whenever any of those were set.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeParcelable(avatar_urls, flags)
        parcel.writeValue(gender)
        parcel.writeValue(birth)
        parcel.writeString(sign)
        parcel.writeString(zyid)
        parcel.writeValue(official)
        parcel.writeString(phone)
        parcel.writeString(magic_phone)
        parcel.writeValue(is_bind_facebook)
        parcel.writeValue(is_bind_facebook1)
        parcel.writeValue(is_bind_facebook2)
        parcel.writeValue(is_bind_google)
        parcel.writeValue(is_bind_tiktok)
        parcel.writeValue(is_bind_apple)
        parcel.writeValue(is_had_pwd)
        parcel.writeParcelable(live_privilege, flags)
        // live_privilege and feeling are nested parcelables. Their classes' own write and read
        // steps must stay in step, or every field after them in this parcel shifts.
        parcel.writeParcelable(feeling, flags)
        parcel.writeValue(is_new_user)
        parcel.writeValue(gender_fixed)
        parcel.writeValue(role)
        parcel.writeValue(user_status_online)
        parcel.writeValue(user_status_room_id)
    }

    // Returning 0 reports that the parcel contains no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR produces the static CREATOR field that Android looks up when
    // unparcelling a MemberJson, for example through readParcelable in FamilyBaseInfoJson.
    companion object CREATOR : Parcelable.Creator<MemberJson> {
        override fun createFromParcel(parcel: Parcel): MemberJson {
            return MemberJson(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, which Parcel fills when
         * reading typed arrays.
         */
        override fun newArray(size: Int): Array<MemberJson?> {
            return arrayOfNulls(size)
        }
    }
}
