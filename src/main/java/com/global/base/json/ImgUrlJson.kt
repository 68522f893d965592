/*
 * Image metadata that Moshi can parse and that can also pass through an Android Parcel. Parceling
 * writes id, url, h, w and socializeStatus in a fixed order. The secondary constructor reads them
 * back in that same order.
 */
package com.global.base.json

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImgUrlJson(
    var id: Long? = null,
    var url: String? = null,
    var h: Int? = null,
    var w: Int? = null,
    var socializeStatus: Int? = null,
    var has_face: Boolean? = null
) : Parcelable {

    // has_face is not part of the parcel and stays null here
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue on the boxed values keeps nulls, and the reader's as? casts return them as
        // null.
        parcel.writeValue(id)
        parcel.writeString(url)
        parcel.writeValue(h)
        parcel.writeValue(w)
        parcel.writeValue(socializeStatus)
    }

    override fun describeContents(): Int {
        // No file descriptors are held, so 0.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImgUrlJson> {
        override fun createFromParcel(parcel: Parcel): ImgUrlJson {
            return ImgUrlJson(parcel)
        }

        override fun newArray(size: Int): Array<ImgUrlJson?> {
            return arrayOfNulls(size)
        }
    }
}
