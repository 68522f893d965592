/*
 * Holds an image's high- and low-resolution URL lists plus an id and a default flag, and can be
 * passed between Android components as a Parcelable. Its getters return the first URL of a list,
 * or the origin's size, and give null or 0 when data is missing. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.global.base.json.img

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class URLStruct constructor(
        /**
         * High resolution
         */
        @JvmField
        var origin: URLArray? = null,
        /**
         * Low resolution
         */
        var aspect_low: URLArray? = null,
        @JvmField
        var id: Long = 0,
        @JvmField
        var is_default: Boolean = false) : Parcelable {
    /**
     * Returns null when origin, or its list, is null or the list is empty, the same result as
     * originUrl.
     */
    fun getOrigin(): String? =
            if ((origin?.urls?.size ?: 0) != 0) origin?.urls!![0] else null

    val originUrl: String?
        get() = if ((origin?.urls?.size ?: 0) != 0) origin?.urls!![0] else null

    val lowResolutions: List<String>?
        get() = aspect_low?.urls

    val lowResolution: String?
        get() = if ((aspect_low?.urls?.size ?: 0) != 0) aspect_low?.urls!![0] else null

    val origins: List<String>?
        get() = origin?.urls

    /**
     * Is 0 when no origin is set, and the low-resolution size is never used.
     */
    val w: Int
        get() = if (origin != null) origin!!.w else 0

    val h: Int
        get() = if (origin != null) origin!!.h else 0

    constructor(parcel: Parcel) : this(
            parcel.readParcelable(URLArray::class.java.classLoader),
            parcel.readParcelable(URLArray::class.java.classLoader),
            parcel.readLong(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(origin, flags)
        parcel.writeParcelable(aspect_low, flags)
        parcel.writeLong(id)
        // The flag is stored as one byte, 1 or 0, which the Parcel constructor decodes by
        // comparing it with 0.
        parcel.writeByte(if (is_default) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<URLStruct> {
        override fun createFromParcel(parcel: Parcel): URLStruct {
            return URLStruct(parcel)
        }

        override fun newArray(size: Int): Array<URLStruct?> {
            return arrayOfNulls(size)
        }
    }
}
