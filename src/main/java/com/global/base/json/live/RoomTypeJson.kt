/*
 * Holds room type display strings, a room_type number, a list of game tags and a single gameTag,
 * and implements Parcelable by hand. The Parcel constructor must read exactly what writeToParcel
 * writes, in the same order.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable

data class RoomTypeJson(
    var name: String? = null,
    var title: String? = null,
    var header_title: String? = null,
    var show_url: String? = null,
    var room_type: Int? = null,
    var list: List<GameTagJson>? = null,
    var gameTag: GameTagJson? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        name = parcel.readString(),
        title = parcel.readString(),
        header_title = parcel.readString(),
        show_url = parcel.readString(),
        room_type = parcel.readValue(Int::class.java.classLoader) as? Int,
        list = parcel.createTypedArrayList(GameTagJson.CREATOR),
        gameTag = parcel.readParcelable(GameTagJson::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(header_title)
        parcel.writeString(show_url)
        parcel.writeValue(room_type)
        // writeTypedList writes the size, or -1 for a null list, and then each element; on the
        // read side createTypedArrayList needs GameTagJson.CREATOR and returns null for that -1.
        parcel.writeTypedList(list)
        // writeParcelable stores gameTag's class name with its data, unlike the typed list above,
        // so the reader needs a class loader rather than a CREATOR.
        parcel.writeParcelable(gameTag, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RoomTypeJson> {
        override fun createFromParcel(parcel: Parcel): RoomTypeJson {
            return RoomTypeJson(parcel)
        }

        override fun newArray(size: Int): Array<RoomTypeJson?> {
            return arrayOfNulls(size)
        }
    }
}
