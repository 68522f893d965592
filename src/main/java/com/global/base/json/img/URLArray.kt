/*
 * Holds a nullable list of URL strings with integer width and height. Moshi reads it through a
 * generated adapter, and the parcel carries urls, w and h in that order.
 */
package com.global.base.json.img

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class URLArray(
    var urls: ArrayList<String>? = null,
    var w: Int = 0,
    var h: Int = 0
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        urls = parcel.createStringArrayList(),
        w = parcel.readInt(),
        h = parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeStringList accepts a null list, and createStringArrayList in the constructor
        // returns null for it, so null survives the round trip.
        parcel.writeStringList(urls)
        parcel.writeInt(w)
        parcel.writeInt(h)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<URLArray> {
        override fun createFromParcel(parcel: Parcel): URLArray {
            return URLArray(parcel)
        }

        override fun newArray(size: Int): Array<URLArray?> {
            return arrayOfNulls(size)
        }
    }
}
