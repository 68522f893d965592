/*
 * Holds a backpack entry with a type, a count, and a nullable gift and privilege. It is parsed
 * from JSON by a generated Moshi adapter and passed between Android components as a Parcelable.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BackPackJson(
    var type: Int = 0,
    var gift: GiftJson?,
    var privilege: PrivilegeJson?,
    var cnt: Int = 0
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each nested parcelable is
     * read with its own class's loader.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(GiftJson::class.java.classLoader),
        parcel.readParcelable(PrivilegeJson::class.java.classLoader),
        parcel.readInt()
    )

    /**
     * Creates an empty entry with zero type and count and no gift or privilege.
     */
    constructor() : this(0, null, null, 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeParcelable(gift, flags)
        parcel.writeParcelable(privilege, flags)
        parcel.writeInt(cnt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BackPackJson> {
        override fun createFromParcel(parcel: Parcel): BackPackJson {
            return BackPackJson(parcel)
        }

        override fun newArray(size: Int): Array<BackPackJson?> {
            return arrayOfNulls(size)
        }
    }
}
