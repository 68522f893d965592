/*
 * Describes an image by a nullable type, four URL strings, an optional Rect and integer width and
 * height, and makes it Parcelable so it can pass between Android components. writeToParcel and the
 * Parcel constructor must walk the fields in the same order, since the parcel holds only values
 * and no names. CREATOR rebuilds instances through that constructor.
 */
package com.global.base.json.img

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

data class ImageJson(
    var type: Int? = null,
    var url: String? = null,
    var raw_url: String? = null,
    var down_url: String? = null,
    var thumb_url: String? = null,
    var rect: Rect? = null,
    var w: Int = 0,
    var h: Int = 0
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        type = parcel.readValue(Int::class.java.classLoader) as? Int,
        url = parcel.readString(),
        raw_url = parcel.readString(),
        down_url = parcel.readString(),
        thumb_url = parcel.readString(),
        rect = parcel.readParcelable(Rect::class.java.classLoader),
        w = parcel.readInt(),
        h = parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue writes a type tag, so a null type comes back as null; writeInt could not
        // carry null.
        parcel.writeValue(type)
        parcel.writeString(url)
        parcel.writeString(raw_url)
        parcel.writeString(down_url)
        parcel.writeString(thumb_url)
        // Rect writes its class name, or a null marker when rect is null, so readParcelable can
        // rebuild it or return null.
        parcel.writeParcelable(rect, flags)
        parcel.writeInt(w)
        parcel.writeInt(h)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR becomes the static field Android reads when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ImageJson> {
        override fun createFromParcel(parcel: Parcel): ImageJson {
            return ImageJson(parcel)
        }

        override fun newArray(size: Int): Array<ImageJson?> {
            return arrayOfNulls(size)
        }
    }
}
