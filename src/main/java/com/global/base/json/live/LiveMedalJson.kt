/*
 * A medal's id, icons, hw_ratio and url, made Parcelable by hand so Android can put it in a
 * Parcel. Only id, icon, hw_ratio, url and icon_v2 are parcelled, so icon_v2_map and visible_ctls
 * come back null after a round trip.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable

data class LiveMedalJson(
    var id: Long? = null,
    var icon: String? = null,
    var icon_v2_map: LanguageJson? = null,
    var visible_ctls: ArrayList<Int>? = null,
    var hw_ratio: Float? = null,
    var url: String? = null,
    var icon_v2: String? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readValue(Long::class.java.classLoader) as? Long,
        icon = parcel.readString(),
        hw_ratio = parcel.readValue(Float::class.java.classLoader) as? Float,
        url = parcel.readString(),
        icon_v2 = parcel.readString()
    )

    /**
     * writeValue tags each value with its type, so a null id or hw_ratio is read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(icon)
        parcel.writeValue(hw_ratio)
        parcel.writeString(url)
        parcel.writeString(icon_v2)
    }

    /**
     * 0, since no file descriptors are parcelled.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android needs to
     * rebuild Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<LiveMedalJson> {
        override fun createFromParcel(parcel: Parcel): LiveMedalJson {
            return LiveMedalJson(parcel)
        }

        override fun newArray(size: Int): Array<LiveMedalJson?> {
            return arrayOfNulls(size)
        }
    }
}
