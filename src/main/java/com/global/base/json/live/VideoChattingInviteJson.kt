/*
 * Carries a video-chat invitation as nullable fields that Moshi fills from JSON and that Android
 * can pass between components through a Parcel. The secondary constructor and writeToParcel must
 * handle the eleven fields in exactly the same order, because a Parcel stores values by position,
 * not by name.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoChattingInviteJson(
    var flag_icon: String?,
    var age:Int?,
    var mid: Int?,
    var avatar: String?,
    var is_enough_coins: Boolean?,
    var count_down:Int?,
    var cost_coins:Int?,
    var invite_id: String?,
    var moment: String?,
    var equip_type: String?,
    var country: String?,
) : Parcelable {
    /**
     * Boxed fields are read with readValue so that a null written by writeValue comes back as
     * null; the as? cast yields null if the stored value has another type.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Strings use writeString, while numbers and booleans use writeValue, which records a type tag
     * so null round-trips.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(flag_icon)
        parcel.writeValue(age)
        parcel.writeValue(mid)
        parcel.writeString(avatar)
        parcel.writeValue(is_enough_coins)
        parcel.writeValue(count_down)
        parcel.writeValue(cost_coins)
        parcel.writeString(invite_id)
        parcel.writeString(moment)
        parcel.writeString(equip_type)
        parcel.writeString(country)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object through the static CREATOR field when it rebuilds instances
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<VideoChattingInviteJson> {
        override fun createFromParcel(parcel: Parcel): VideoChattingInviteJson {
            return VideoChattingInviteJson(parcel)
        }

        override fun newArray(size: Int): Array<VideoChattingInviteJson?> {
            return arrayOfNulls(size)
        }
    }
}
