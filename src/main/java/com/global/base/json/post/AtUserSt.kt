/*
 * Holds a user mentioned in a post or comment, by mid and name. It is Parcelable: writeToParcel
 * writes mid and then name, and the Parcel constructor reads them back in the same order.
 */
package com.global.base.json.post

import android.os.Parcel
import android.os.Parcelable

data class AtUserSt(
    var mid: Long? = null,
    var name: String? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        mid = parcel.readValue(Long::class.java.classLoader) as? Long,
        name = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used rather than writeLong, so a null mid survives the round trip and
        // comes back as null.
        parcel.writeValue(mid)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AtUserSt> {
        override fun createFromParcel(parcel: Parcel): AtUserSt {
            return AtUserSt(parcel)
        }

        override fun newArray(size: Int): Array<AtUserSt?> {
            return arrayOfNulls(size)
        }
    }
}
