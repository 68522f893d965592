/*
 * Holds live-room privilege data that Moshi decodes from JSON through a generated adapter, and
 * passes it between Android components as a Parcelable. Only the status flag and the five
 * single-object fields are written to and read from a Parcel. The medal lists, on_mic_vfx and
 * privilege_id are not carried, so after a round trip the lists are null, on_mic_vfx is null and
 * privilege_id is 0.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LivePrivilegeJson(
    //权益生效
    var has_privilege: Int = 0,
    //直播中的老勋章
    var medals: ArrayList<LiveMedalJson>?,
    //新直播勋章
    var sp_medal_list: ArrayList<LiveMedalJson>?,
    //头像框
    var avatar: LiveAvatarJson?,
    //麦位
    var vfx: LiveVfxson?,
    //弹幕气泡
    var dmk_bubble: DmkBubbleJson?,
    //名称样式
    var profile: ProfileJson?,
    //声纹
    var voice_print: LiveVoicePrintJson?,
    //vip
    var vip_medal_list: ArrayList<LiveMedalJson>?,
    var ra_medal_list: ArrayList<LiveMedalJson>? = null,
    //上麦特效
    var on_mic_vfx: LiveVoicePrintJson? = null,
    //等级
    var privilege_id: Long = 0,
) : Parcelable
{
    // Reads values in the same order that writeToParcel writes them, and passes null for the three
    // medal lists it is given.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        null,
        null,
        parcel.readParcelable(LiveAvatarJson::class.java.classLoader),
        parcel.readParcelable(LiveVfxson::class.java.classLoader),
        parcel.readParcelable(DmkBubbleJson::class.java.classLoader),
        parcel.readParcelable(ProfileJson::class.java.classLoader),
        parcel.readParcelable(LiveVoicePrintJson::class.java.classLoader),
        null,
    )

    // Builds an empty instance with has_privilege 0, every object and list null, and privilege_id
    // 0.
    constructor() : this(0, null, null, null, null, null, null, null, null)

    // The write order must match the read order in the parcel constructor. Reordering either side
    // makes each readParcelable call land on the wrong field.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(has_privilege)
        parcel.writeParcelable(avatar, flags)
        parcel.writeParcelable(vfx, flags)
        parcel.writeParcelable(dmk_bubble, flags)
        parcel.writeParcelable(profile, flags)
        parcel.writeParcelable(voice_print, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Android looks up this object as CREATOR to rebuild instances, and it delegates to the parcel
    // constructor.
    companion object CREATOR : Parcelable.Creator<LivePrivilegeJson> {
        override fun createFromParcel(parcel: Parcel): LivePrivilegeJson {
            return LivePrivilegeJson(parcel)
        }

        override fun newArray(size: Int): Array<LivePrivilegeJson?> {
            return arrayOfNulls(size)
        }
    }
}
