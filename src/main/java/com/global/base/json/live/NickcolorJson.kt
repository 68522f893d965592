/*
 * Holds a style number with lists of colors and locations that Moshi reads from JSON and Android
 * can carry through a Parcel. writeToParcel and the Parcel constructor must handle style, colors
 * and locs in the same order.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NickcolorJson(
    var style: Int? = null,
    var colors: List<String>? = null,
    var locs: List<Float>? = null,
) : Parcelable {

    // locs is parcelled after colors
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createStringArrayList(),
        parcel.readValue(Float::class.java.classLoader) as? List<Float>
    )

    /**
     * The order style, colors, locs must match the reads in the Parcel constructor, or values land
     * in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(style)
        parcel.writeStringList(colors)
        parcel.writeValue(locs)
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NickcolorJson> {
        override fun createFromParcel(parcel: Parcel): NickcolorJson {
            return NickcolorJson(parcel)
        }

        override fun newArray(size: Int): Array<NickcolorJson?> {
            return arrayOfNulls(size)
        }
    }


}
