/*
 * Holds one privilege record's data: ids, nested medal, avatar, effect and bubble objects, wear
 * and expiry state, and costs. It is parsed from JSON by a Moshi-generated adapter and passed
 * between Android components as a Parcelable. writeToParcel flattens every field in a fixed
 * sequence, and the Parcel constructor reads them back in that same sequence, so the two must
 * always change together. CREATOR is how Android rebuilds instances through that constructor.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter matches JSON keys to these exact property names, so the snake_case
 * names must match the payload; a missing key keeps the default shown here.
 */
@JsonClass(generateAdapter = true)
data class PrivilegeJson(
    // id
    var privilege_id: Long = 0,
    // 当前等级勋章信息
    var medal: LiveMedalJson? = null,
    // 当前等级头像框信息
    var avatar: LiveAvatarJson? = null,
    var vfx: LiveVfxson? = null,
    // 获得当前等级后是否快要过期
    var expire_status: Int = 0,
    // account wearing status
    var wear_status: Int = 0,
    // privilege tap source
    var source: String? = null,
    // backpack avator icon
    var backpack_icon: String? = null,
    // backpack equip url
    var equip_url: String? = null,
    // cost
    var cost: Long? = null,
    // expire duration
    var expire_duration: Long? = null,
    // dmk
    var dmk_bubble: DmkBubbleJson? = null,
    // dynamic profile bubble
    var profile: ProfileJson? = null,
    // send type
    var sendType: Int? = null,
    // 购买货币类型
    var buy_currency: Int? = null,

    var gemstone_cost: Long? = null,
    var voice_print: LiveVoicePrintJson? = null,
    var on_mic_vfx: LiveVoicePrintJson? = null,
    var from_mid: Long? = null,
    var from_avatar: String? = null,
    var dataType: String? = null,
    var relation: RelationShopJson? = null

) : Parcelable {

    /**
     * Reads values in exactly the order writeToParcel wrote them, so one skipped or reordered read
     * shifts every later field. Nullable numbers come back through readValue, and the as? cast
     * turns a stored null into null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
        privilege_id = parcel.readLong(),
        medal = parcel.readParcelable(LiveMedalJson::class.java.classLoader),
        avatar = parcel.readParcelable(LiveAvatarJson::class.java.classLoader),
        vfx = parcel.readParcelable(LiveVfxson::class.java.classLoader),
        expire_status = parcel.readInt(),
        wear_status = parcel.readInt(),
        source = parcel.readString(),
        backpack_icon = parcel.readString(),
        equip_url = parcel.readString(),
        cost = parcel.readValue(Long::class.java.classLoader) as? Long,
        expire_duration = parcel.readValue(Long::class.java.classLoader) as? Long,
        dmk_bubble = parcel.readParcelable(DmkBubbleJson::class.java.classLoader),
        profile = parcel.readParcelable(ProfileJson::class.java.classLoader),
        sendType = parcel.readValue(Int::class.java.classLoader) as? Int,
        buy_currency = parcel.readValue(Int::class.java.classLoader) as? Int,
        gemstone_cost = parcel.readValue(Long::class.java.classLoader) as? Long,
        voice_print = parcel.readParcelable(LiveVoicePrintJson::class.java.classLoader),
        on_mic_vfx = parcel.readParcelable(LiveVoicePrintJson::class.java.classLoader),
        from_mid = parcel.readValue(Long::class.java.classLoader) as? Long,
        from_avatar = parcel.readString(),
        dataType = parcel.readString(),
        relation = if (parcel.readInt() == 0) null else RelationShopJson(parcel.readString(), parcel.readString(), parcel.readValue(Long::class.java.classLoader) as? Long)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(privilege_id)
        // writeParcelable accepts null and writes a marker, so readParcelable later returns null
        // for an absent nested object.
        parcel.writeParcelable(medal, flags)
        parcel.writeParcelable(avatar, flags)
        parcel.writeParcelable(vfx, flags)
        parcel.writeInt(expire_status)
        parcel.writeInt(wear_status)
        parcel.writeString(source)
        parcel.writeString(backpack_icon)
        parcel.writeString(equip_url)
        // writeValue stores a type tag ahead of the value, so a null cost survives the round trip;
        // writeLong could not take a nullable Long.
        parcel.writeValue(cost)
        parcel.writeValue(expire_duration)
        parcel.writeParcelable(dmk_bubble, flags)
        parcel.writeParcelable(profile, flags)
        parcel.writeValue(sendType)
        parcel.writeValue(buy_currency)
        parcel.writeValue(gemstone_cost)
        parcel.writeParcelable(voice_print, flags)
        parcel.writeParcelable(on_mic_vfx, flags)
        parcel.writeValue(from_mid)
        parcel.writeString(from_avatar)
        parcel.writeString(dataType)
        // RelationShopJson is not Parcelable: a 0/1 marker, then its fields.
        parcel.writeInt(if (relation == null) 0 else 1)
        // Writes name, instruction, then expire_duration only when the marker is 1, in the order
        // the constructor passes them back to RelationShopJson.
        relation?.let { parcel.writeString(it.name); parcel.writeString(it.instruction); parcel.writeValue(it.expire_duration) }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrivilegeJson> {
        override fun createFromParcel(parcel: Parcel): PrivilegeJson {
            return PrivilegeJson(parcel)
        }

        /**
         * Allocates the array Android fills when unparceling arrays of this type; each slot starts
         * as null.
         */
        override fun newArray(size: Int): Array<PrivilegeJson?> {
            return arrayOfNulls(size)
        }
    }


}
