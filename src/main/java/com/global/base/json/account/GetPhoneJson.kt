/*
 * Holds a phone number, a numeric region code and a FlagJson, and is Parcelable. writeToParcel
 * writes all three fields in order, and the CREATOR rebuilds an instance through the Parcel
 * constructor, which reads them back in that same order.
 */
package com.global.base.json.account

import android.os.Parcel
import android.os.Parcelable
import com.global.base.json.live.FlagJson

data class GetPhoneJson(
    var phone: String? = null,
    var region_code: Int? = null,
    var flag: FlagJson? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        phone = parcel.readString(),
        region_code = parcel.readValue(Int::class.java.classLoader) as? Int,
        flag = parcel.readParcelable(FlagJson::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
        // writeValue records a type tag, so a null region_code reads back as null rather than 0.
        parcel.writeValue(region_code)
        parcel.writeParcelable(flag, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetPhoneJson> {
        override fun createFromParcel(parcel: Parcel): GetPhoneJson {
            return GetPhoneJson(parcel)
        }

        override fun newArray(size: Int): Array<GetPhoneJson?> {
            return arrayOfNulls(size)
        }
    }
}
