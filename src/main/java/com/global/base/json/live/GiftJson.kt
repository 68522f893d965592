/*
 * Describes one gift: id, cost, display and effect URLs, counts, type and status codes, many
 * nullable flags for kinds of gift, VIP and ari levels with locks, naming, blind and pag data, and
 * nested backpack and avatar-location values. Moshi builds it through a generated adapter, and
 * Parcelable carries it between Android components. writeToParcel and the Parcel constructor walk
 * the same 56 values in one fixed order, each with a matching write and read call. Any field added
 * to the parcel must go into both at the same position. GroupUserInfoJson holds two lists of it.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftJson(
    var id: Long = 0L,
    var name: String?,
    var cost: Long = 0L,
    var url: String?,
    var thumb_url: String?,
    var type: Int = 0,
    var show_url: String?,
    var remain_cnt: Int = 0,
    var gift_type: Int = 0,
    var isSelect: Boolean = false,
    var backPackJson: BackPackJson?,
    var status: Int = 0,
    var cnt: Int?,
    var sound: String? = null,
    var show_effect_avatar: Boolean? = null,
    var avatar_location: AvatarLocationJson? = null,
    var svga_avatar_key: String? = null,
    var time: Double? = null,
    var world: Boolean? = null,
    var relation_type: Int? = null,
    var has_in_my_bag: Boolean? = null,
    var extra: Any? = null,
    var activity: Boolean? = null,
    var enable_send_cnts: ArrayList<Int>? = null,
    var float_name: String? = null,
    var desc: String? = null,
    var jump_url: String? = null,
    var blind_box: Boolean? = null,
    var weekly_gift: Boolean? = null,
    var special_gift: Boolean? = null,
    var pk_type: Boolean? = null,
    var lucky: Boolean? = null,
    var world_gift: Boolean? = null,
    var tag_desc: String? = null,
    var level: Int? = null,
    var is_combo: Boolean? = null,
    var preload: Boolean? = null,
    var avatars: List<GiftAvatarsJson>? = null,
    var to_mid_show_url: String? = null,
    var naming_gift: Boolean? = null,
    var naming_info: GiftNamingJson? = null,
    var naming_tag: String? = null,
    var naming_url: String? = null,
    var expire_duration: Long? = null,
    var lucky_score: LuckyScoreInfo? = null,
    var blind_gift_list: ArrayList<GiftMsgNeedTopJson>? = null,
    var blind_level: Int = 0,
    var blind_ani: String? = null,
    var blind_ani_times: ArrayList<Int>? = null,
    var vip_level: Int? = null,
    var vip_lock: Boolean? = null,
    var hd_show_url: String? = null,
    var name_map: LanguageJson? = null,
    var interaction_url: String? = null,
    var is_ari_gift: Boolean? = null,
    var ari_level: Int? = null,
    var ari_lock: Boolean? = null,
    var can_send: Boolean? = null,
    var ari_name: String? = null,
    var day: Int? = null,
    var star_mid: Long? = null,
    var is_star_gift: Boolean? = null,
    var pag_url: String? = null,
    var pag_info: PagDataJson? = null,
    var ext_type: Int? = null
) : Parcelable {
    // Passes null to the six parameters with no default (name, url, thumb_url, show_url,
    // backPackJson and cnt), so Java code and reflection can call a no-argument GiftJson(). Every
    // other field takes its declared default.
    constructor() : this(name = null, url = null, thumb_url = null, show_url = null, backPackJson = null, cnt = null)
    // Only the setter is renamed. The isSelect property already compiles to isSelect() and
    // setSelect(boolean), and this property's own setter would also be setSelect(boolean), so the
    // JVM signatures would clash. As a body property, select is left out of equals, hashCode, copy
    // and the parcel.
    @set:JvmName("updateSelect")
    var select: Boolean = false

    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readLong(),
        name = parcel.readString(),
        cost = parcel.readLong(),
        url = parcel.readString(),
        thumb_url = parcel.readString(),
        type = parcel.readInt(),
        show_url = parcel.readString(),
        remain_cnt = parcel.readInt(),
        gift_type = parcel.readInt(),
        isSelect = parcel.readByte() != 0.toByte(),
        backPackJson = parcel.readParcelable(BackPackJson::class.java.classLoader),
        status = parcel.readInt(),
        cnt = parcel.readValue(Int::class.java.classLoader) as? Int,
        sound = parcel.readString(),
        show_effect_avatar = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        avatar_location = parcel.readParcelable(AvatarLocationJson::class.java.classLoader),
        svga_avatar_key = parcel.readString(),
        time = parcel.readValue(Double::class.java.classLoader) as? Double,
        world = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        relation_type = parcel.readValue(Int::class.java.classLoader) as? Int,
        has_in_my_bag = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        activity = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        float_name = parcel.readString(),
        desc = parcel.readString(),
        jump_url = parcel.readString(),
        blind_box = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        weekly_gift = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        special_gift = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        pk_type = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        lucky = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        world_gift = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        tag_desc = parcel.readString(),
        level = parcel.readValue(Int::class.java.classLoader) as? Int,
        is_combo = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        preload = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        to_mid_show_url = parcel.readString(),
        naming_gift = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        naming_tag = parcel.readString(),
        naming_url = parcel.readString(),
        expire_duration = parcel.readValue(Long::class.java.classLoader) as? Long,
        blind_level = parcel.readInt(),
        blind_ani = parcel.readString(),
        vip_level = parcel.readValue(Int::class.java.classLoader) as? Int,
        vip_lock = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        hd_show_url = parcel.readString(),
        interaction_url = parcel.readString(),
        is_ari_gift = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        ari_level = parcel.readValue(Int::class.java.classLoader) as? Int,
        ari_lock = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        can_send = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        ari_name = parcel.readString(),
        day = parcel.readValue(Int::class.java.classLoader) as? Int,
        star_mid = parcel.readValue(Long::class.java.classLoader) as? Long,
        is_star_gift = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        pag_url = parcel.readString(),
        ext_type = parcel.readValue(Int::class.java.classLoader) as? Int
    )

    // The parcel leaves out extra, enable_send_cnts, avatars, naming_info, lucky_score,
    // blind_gift_list, blind_ani_times, name_map and pag_info. A gift rebuilt from a parcel
    // therefore holds null for each of them and false for select.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Non-null Long and Int fields use writeLong and writeInt with no null marker; the
        // constructor must read them with readLong and readInt at the same position.
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeLong(cost)
        parcel.writeString(url)
        parcel.writeString(thumb_url)
        parcel.writeInt(type)
        parcel.writeString(show_url)
        parcel.writeInt(remain_cnt)
        parcel.writeInt(gift_type)
        // The Boolean travels as a single byte. true writes 1, and the reader's test 1 != 0 gives
        // true; false writes 0 and reads back as false.
        parcel.writeByte(if (isSelect) 1 else 0)
        // A nested Parcelable is written with its class name, or with a null marker when absent.
        // The reader passes BackPackJson's class loader to resolve that name, and gets null back
        // for the marker.
        parcel.writeParcelable(backPackJson, flags)
        parcel.writeInt(status)
        // cnt is a nullable Int, so writeValue writes a type tag and then the value. readValue
        // returns a boxed Integer or null, and the as? Int cast yields null for anything else.
        parcel.writeValue(cnt)
        parcel.writeString(sound)
        parcel.writeValue(show_effect_avatar)
        // Delegates to AvatarLocationJson's own writeToParcel, which writes nine floats; its
        // CREATOR rebuilds the object when the constructor reads this slot.
        parcel.writeParcelable(avatar_location, flags)
        parcel.writeString(svga_avatar_key)
        // time is the only Double. writeValue tags it as a double, so readValue hands back a
        // Double for the safe cast.
        parcel.writeValue(time)
        parcel.writeValue(world)
        parcel.writeValue(relation_type)
        parcel.writeValue(has_in_my_bag)
        parcel.writeValue(activity)
        parcel.writeString(float_name)
        parcel.writeString(desc)
        parcel.writeString(jump_url)
        parcel.writeValue(blind_box)
        parcel.writeValue(weekly_gift)
        parcel.writeValue(special_gift)
        parcel.writeValue(pk_type)
        parcel.writeValue(lucky)
        parcel.writeValue(world_gift)
        parcel.writeString(tag_desc)
        parcel.writeValue(level)
        parcel.writeValue(is_combo)
        parcel.writeValue(preload)
        parcel.writeString(to_mid_show_url)
        parcel.writeValue(naming_gift)
        parcel.writeString(naming_tag)
        parcel.writeString(naming_url)
        parcel.writeValue(expire_duration)
        // blind_level is a plain Int with default 0, so it uses writeInt, unlike the nullable Ints
        // around it. Changing one side to writeValue without the other would misalign every later
        // read.
        parcel.writeInt(blind_level)
        parcel.writeString(blind_ani)
        parcel.writeValue(vip_level)
        parcel.writeValue(vip_lock)
        parcel.writeString(hd_show_url)
        parcel.writeString(interaction_url)
        parcel.writeValue(is_ari_gift)
        parcel.writeValue(ari_level)
        parcel.writeValue(ari_lock)
        parcel.writeValue(can_send)
        parcel.writeString(ari_name)
        parcel.writeValue(day)
        parcel.writeValue(star_mid)
        parcel.writeValue(is_star_gift)
        parcel.writeString(pag_url)
        // Last value written. The constructor's last read must stay ext_type, and new values
        // belong after it on both sides.
        parcel.writeValue(ext_type)
    }

    // Returns 0, which declares no file descriptors in the parcelled contents.
    override fun describeContents(): Int {
        return 0
    }

    // Named CREATOR so that Kotlin emits a static CREATOR field on GiftJson, the field Android
    // reads when unparcelling; createFromParcel delegates to the Parcel constructor.
    companion object CREATOR : Parcelable.Creator<GiftJson> {
        override fun createFromParcel(parcel: Parcel): GiftJson {
            return GiftJson(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for Parcel's typed array
         * reads.
         */
        override fun newArray(size: Int): Array<GiftJson?> {
            return arrayOfNulls(size)
        }
    }
}
