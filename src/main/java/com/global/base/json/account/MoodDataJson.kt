/*
 * Mood entry that Moshi can parse and that can be passed through an Android Parcel; the Parcel
 * constructor reads the four fields in the exact order writeToParcel writes them.
 */
package com.global.base.json.account

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MoodDataJson(
    var id: Int? = null,
    var name: String? = null,
    var pic: String? = null,
    var gif: String? = null
) : Parcelable {
    /**
     * Reads must mirror writeToParcel's order; readValue followed by as? Int turns a written null
     * back into null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(pic)
        parcel.writeString(gif)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MoodDataJson> {
        override fun createFromParcel(parcel: Parcel): MoodDataJson {
            return MoodDataJson(parcel)
        }

        override fun newArray(size: Int): Array<MoodDataJson?> {
            return arrayOfNulls(size)
        }
    }
}
