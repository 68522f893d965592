/*
 * Holds a nickname color object, eight nullable strings and a nullable et number, and implements
 * Parcelable by hand. writeToParcel and the Parcel constructor must stay in step value for value,
 * and Android rebuilds instances through the CREATOR companion.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable

data class ProfileJson(
    var nck_colors: NickcolorJson? = null,
    var card_url: String? = null,
    var card_url_v2: String? = null,
    var dynamic_url: String? = null,
    var left_url: String? = null,
    var right_url: String? = null,
    var left_url_v2: String? = null,
    var right_url_v2: String? = null,
    var et: Int? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        nck_colors = parcel.readParcelable(NickcolorJson::class.java.classLoader),
        card_url = parcel.readString(),
        card_url_v2 = parcel.readString(),
        dynamic_url = parcel.readString(),
        left_url = parcel.readString(),
        right_url = parcel.readString(),
        left_url_v2 = parcel.readString(),
        right_url_v2 = parcel.readString(),
        et = parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable stores the class name ahead of the data, so the reader needs a class
        // loader that can find NickcolorJson; a null nck_colors is recorded and read back as null.
        parcel.writeParcelable(nck_colors, flags)
        parcel.writeString(card_url)
        parcel.writeString(card_url_v2)
        parcel.writeString(dynamic_url)
        parcel.writeString(left_url)
        parcel.writeString(right_url)
        parcel.writeString(left_url_v2)
        parcel.writeString(right_url_v2)
        // writeValue tags the type and can record null, unlike writeInt, so the matching readValue
        // plus as? Int restores a null et as null.
        parcel.writeValue(et)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileJson> {
        override fun createFromParcel(parcel: Parcel): ProfileJson {
            return ProfileJson(parcel)
        }

        override fun newArray(size: Int): Array<ProfileJson?> {
            return arrayOfNulls(size)
        }
    }
}
