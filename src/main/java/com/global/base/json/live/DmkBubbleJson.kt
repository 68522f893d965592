/*
 * Describes a bubble style: content, a back_andr string and four corner strings, plus an et value,
 * an id and a not_turn_over flag, all nullable. Parcelable lets it cross Android components. The
 * Parcel constructor reads the nine values in exactly the order writeToParcel writes them, so both
 * must change together.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable

data class DmkBubbleJson(
    var content: String? = null,
    var back_andr: String? = null,
    var left_up: String? = null,
    var left_down: String? = null,
    var right_up: String? = null,
    var right_down: String? = null,
    var et: Long? = null,
    var id: Long? = null,
    var not_turn_over: Boolean? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        content = parcel.readString(),
        back_andr = parcel.readString(),
        left_up = parcel.readString(),
        left_down = parcel.readString(),
        right_up = parcel.readString(),
        right_down = parcel.readString(),
        et = parcel.readValue(Long::class.java.classLoader) as? Long,
        id = parcel.readValue(Long::class.java.classLoader) as? Long,
        not_turn_over = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each of the six strings uses writeString, which carries null itself.
        parcel.writeString(content)
        parcel.writeString(back_andr)
        parcel.writeString(left_up)
        parcel.writeString(left_down)
        parcel.writeString(right_up)
        parcel.writeString(right_down)
        // et and id are nullable Longs, so writeValue tags them. readValue returns a boxed Long,
        // which the safe cast keeps, or null.
        parcel.writeValue(et)
        parcel.writeValue(id)
        // A Boolean? also needs writeValue; a single byte could not tell null from false.
        parcel.writeValue(not_turn_over)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Kotlin emits this companion as the static CREATOR field that Android requires for
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<DmkBubbleJson> {
        override fun createFromParcel(parcel: Parcel): DmkBubbleJson {
            return DmkBubbleJson(parcel)
        }

        override fun newArray(size: Int): Array<DmkBubbleJson?> {
            return arrayOfNulls(size)
        }
    }
}
