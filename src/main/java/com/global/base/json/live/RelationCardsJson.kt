/*
 * Models one relation card and makes it a Parcelable so it can pass between Android components.
 * writeToParcel writes the nine fields in declaration order, and the Parcel constructor reads them
 * back in that same order. Any change to one side must be mirrored in the other.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class RelationCardsJson(
        var id: Long? = null,
        var name: String? = null,
        var price: Long? = null,
        var icon: String? = null,
        var show_icon: String? = null,
        var show_title: String? = null,
        var show_msg: String? = null,
        var font_color: String? = null,
        var type: Int? = null
) : Parcelable {

    /**
     * Long and Int fields use readValue, which keeps a written null as null. The safe cast turns
     * any value of another type into null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readString(),
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeValue(price)
        parcel.writeString(icon)
        parcel.writeString(show_icon)
        parcel.writeString(show_title)
        parcel.writeString(show_msg)
        parcel.writeString(font_color)
        parcel.writeValue(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Parcelable factory through CREATOR. newArray returns nulls for the
     * framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<RelationCardsJson> {
        override fun createFromParcel(parcel: Parcel): RelationCardsJson {
            return RelationCardsJson(parcel)
        }

        override fun newArray(size: Int): Array<RelationCardsJson?> {
            return arrayOfNulls(size)
        }
    }
}
