/*
 * Avatar data that Moshi can read from JSON and that Android can pass in a Parcel. The Parcel form
 * carries only the first six properties, so pag_url and pag_info come back as null after a round
 * trip.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveAvatarJson(
        var id: Long?,
        var name: String?,
        var icon: String?,
        var icon_v2: String?,

        var expire_status: Int = 0,
        var et: Int = 0,

        var pag_url: String? = null,
        var pag_info: PagDataJson? = null,
) : Parcelable {

    /**
     * Reads in exactly the order that writeToParcel writes; changing one without the other
     * misaligns every later value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    // Two avatars are considered equal when their icons match
    override fun equals(other: Any?): Boolean {
        if (other !is LiveAvatarJson) return false
        return icon == other.icon
    }

    override fun hashCode(): Int {
        // A null icon hashes to 0, and two avatars whose icons are both null compare equal.
        return icon?.hashCode() ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Unlike writeLong, writeValue also carries a null id, which the constructor's readValue
        // turns back into null.
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(icon_v2)
        parcel.writeInt(expire_status)
        parcel.writeInt(et)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveAvatarJson> {
        override fun createFromParcel(parcel: Parcel): LiveAvatarJson {
            return LiveAvatarJson(parcel)
        }

        override fun newArray(size: Int): Array<LiveAvatarJson?> {
            return arrayOfNulls(size)
        }
    }
}
