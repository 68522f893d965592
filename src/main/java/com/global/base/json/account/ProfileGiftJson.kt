/*
 * Holds a profile gift's id, name, two icon URLs, a status and a rate, and parcels every one of
 * them. The CREATOR builds instances through the Parcel constructor, which reads the fields in
 * exactly the order writeToParcel writes them.
 */
package com.global.base.json.account

import android.os.Parcel
import android.os.Parcelable

data class ProfileGiftJson(
    var id: Long? = null,
    var name: String? = null,
    var icon: String? = null,
    var pop_icon: String? = null,
    var status: Int = 0,
    var rate: Int = 0
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readValue(Long::class.java.classLoader) as? Long,
        name = parcel.readString(),
        icon = parcel.readString(),
        pop_icon = parcel.readString(),
        status = parcel.readInt(),
        rate = parcel.readInt()
    )

    /**
     * id is nullable and goes through writeValue, which records a type tag so a null id comes back
     * as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(pop_icon)
        // status and rate are non-null Ints written raw with writeInt. readInt must find them at
        // the same positions, and when an instance is built without a parcel they default to 0.
        parcel.writeInt(status)
        parcel.writeInt(rate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileGiftJson> {
        override fun createFromParcel(parcel: Parcel): ProfileGiftJson {
            return ProfileGiftJson(parcel)
        }

        override fun newArray(size: Int): Array<ProfileGiftJson?> {
            return arrayOfNulls(size)
        }
    }
}
