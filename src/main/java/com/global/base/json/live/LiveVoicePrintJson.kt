/*
 * Holds one voice print entry as a data class that Moshi maps from JSON through its generated
 * adapter and that Android can pass in a Parcel. Only id has a default, 0, so it is the only
 * property a caller may leave out.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveVoicePrintJson(

    var id: Long? = 0,

    var android_ani: String?,

    var name: String?,

    var back_ios: String?,

    var back_andr: String?,

    var left_up: String?,

    var left_down: String?,

    var right_up: String?,

    var right_down: String?,

    var et: Long?,

    var expire_status: Int?,

    var content: String?,

    ) : Parcelable {


    /**
     * Reads the values in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value. A null id read from the parcel stays null and does not become 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used for the boxed Long and Int values so that null survives the round
        // trip.
        parcel.writeValue(id)
        parcel.writeString(android_ani)
        parcel.writeString(name)
        parcel.writeString(back_ios)
        parcel.writeString(back_andr)
        parcel.writeString(left_up)
        parcel.writeString(left_down)
        parcel.writeString(right_up)
        parcel.writeString(right_down)
        parcel.writeValue(et)
        parcel.writeValue(expire_status)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, and the companion's name
     * provides that field.
     */
    companion object CREATOR : Parcelable.Creator<LiveVoicePrintJson> {
        override fun createFromParcel(parcel: Parcel): LiveVoicePrintJson {
            return LiveVoicePrintJson(parcel)
        }

        override fun newArray(size: Int): Array<LiveVoicePrintJson?> {
            return arrayOfNulls(size)
        }
    }
}
