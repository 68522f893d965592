/*
 * Holds a url, a country, an integer region_code, and area_code, phone and pinyin strings. It is
 * Parcelable so entries can pass between components. The Parcel constructor reads the six values
 * in the order writeToParcel writes them.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable

data class FlagJson(
    var url: String? = null,
    var country: String? = null,
    var region_code: Int = 0,
    var area_code: String? = null,
    var phone: String? = null,
    var pinyin: String? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        url = parcel.readString(),
        country = parcel.readString(),
        region_code = parcel.readValue(Int::class.java.classLoader) as? Int ?: 0,
        area_code = parcel.readString(),
        phone = parcel.readString(),
        pinyin = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(country)
        // region_code is a non-null Int, yet it goes through writeValue with a type tag. The
        // constructor reads it with readValue and falls back to 0 when the cast fails, so both
        // sides must keep this pairing.
        parcel.writeValue(region_code)
        parcel.writeString(area_code)
        parcel.writeString(phone)
        parcel.writeString(pinyin)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR compiles to the static field Android uses to rebuild FlagJson from
     * a parcel.
     */
    companion object CREATOR : Parcelable.Creator<FlagJson> {
        override fun createFromParcel(parcel: Parcel): FlagJson {
            return FlagJson(parcel)
        }

        override fun newArray(size: Int): Array<FlagJson?> {
            return arrayOfNulls(size)
        }
    }
}
