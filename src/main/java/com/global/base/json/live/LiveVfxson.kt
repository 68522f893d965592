/*
 * Holds asset URLs, display flags, timing numbers and an AvatarLocationJson for one item. Moshi
 * reads it from JSON, and it can be passed between Android components as a Parcel. writeToParcel
 * and the Parcel constructor must handle the properties in the same order with matching calls, and
 * CREATOR joins the two for the framework.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveVfxson(
    var id: Long?,
    var name: String?,
    var type: Int?,
    var backpack_icon: String?,
    var expire_status: Int = 0,
    var et: Int = 0,
    var wel_msg_map: LanguageJson? = null,
    var svg_url: String?,
    var bg_url: String?,
    var car_url: String?,
    var big_car_url: String?,
    var light_url: String?,
    var avatar_url: String?,
    var show_avatar: Boolean?,
    var time: Int = 0,
    var sound: String? = null,
    var show_effect_avatar: Boolean?,
    var avatar_location: AvatarLocationJson?,
    var svga_avatar_key: String?,
    var show_join_bar: Boolean?,
    var profile_show: Boolean = false,
    var hd_car_url: String? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readValue(Long::class.java.classLoader) as? Long,
        name = parcel.readString(),
        type = parcel.readValue(Int::class.java.classLoader) as? Int,
        backpack_icon = parcel.readString(),
        expire_status = parcel.readInt(),
        et = parcel.readInt(),
        svg_url = parcel.readString(),
        bg_url = parcel.readString(),
        car_url = parcel.readString(),
        big_car_url = parcel.readString(),
        light_url = parcel.readString(),
        avatar_url = parcel.readString(),
        show_avatar = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        time = parcel.readInt(),
        sound = parcel.readString(),
        show_effect_avatar = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        avatar_location = parcel.readParcelable(AvatarLocationJson::class.java.classLoader),
        svga_avatar_key = parcel.readString(),
        show_join_bar = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        profile_show = parcel.readByte() != 0.toByte(),
        hd_car_url = parcel.readString()
    )

    /**
     * The write order is the wire format: the Parcel constructor reads back in exactly this
     * sequence, so adding, removing or reordering a write needs the same change there. wel_msg_map
     * is not written, so an unparcelled copy has it null. writeValue tags the nullable Long, Int
     * and Boolean values so that null survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeValue(type)
        parcel.writeString(backpack_icon)
        parcel.writeInt(expire_status)
        parcel.writeInt(et)
        parcel.writeString(svg_url)
        parcel.writeString(bg_url)
        parcel.writeString(car_url)
        parcel.writeString(big_car_url)
        parcel.writeString(light_url)
        parcel.writeString(avatar_url)
        parcel.writeValue(show_avatar)
        parcel.writeInt(time)
        parcel.writeString(sound)
        parcel.writeValue(show_effect_avatar)
        // Writes the nested object along with its class name, and readParcelable restores it with
        // that class's loader; a null avatar_location is allowed.
        parcel.writeParcelable(avatar_location, flags)
        parcel.writeString(svga_avatar_key)
        parcel.writeValue(show_join_bar)
        // Stores the Boolean as one byte, 1 for true and 0 for false; the constructor maps any
        // nonzero byte back to true.
        parcel.writeByte(if (profile_show) 1 else 0)
        parcel.writeString(hd_car_url)
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling it.
     */
    companion object CREATOR : Parcelable.Creator<LiveVfxson> {
        override fun createFromParcel(parcel: Parcel): LiveVfxson {
            return LiveVfxson(parcel)
        }

        override fun newArray(size: Int): Array<LiveVfxson?> {
            return arrayOfNulls(size)
        }
    }
}
