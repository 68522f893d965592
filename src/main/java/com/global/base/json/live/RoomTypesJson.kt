/*
 * Holds the room-type configuration: a default value, a list of room types, looping strings and
 * per-type asset items. It is filled from JSON by a generated Moshi adapter and can be passed
 * between Android components as a Parcelable.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomTypesJson(
    var default: String? = null,
    var list: List<RoomTypeJson>? = null,
    var loop_contents: List<String>? = null,
    var assets_list: List<RoomTypesAssetsItem>? = null
) : Parcelable {
    /**
     * Fields must be read in exactly the order writeToParcel writes them: string, typed list,
     * string list, then the generic list resolved with the item class's loader.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createTypedArrayList(RoomTypeJson.CREATOR),
        parcel.createStringArrayList(),
        parcel.readArrayList(RoomTypesAssetsItem::class.java.classLoader) as List<RoomTypesAssetsItem>?
    ) {
    }

    /**
     * Changing the order or kind of any write here must be mirrored in the parcel constructor
     * above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(default)
        parcel.writeTypedList(list)
        parcel.writeStringList(loop_contents)
        // RoomTypesAssetsItem and its ThemeAssets are Serializable, which writeList can carry.
        parcel.writeList(assets_list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RoomTypesJson> {
        override fun createFromParcel(parcel: Parcel): RoomTypesJson {
            return RoomTypesJson(parcel)
        }

        override fun newArray(size: Int): Array<RoomTypesJson?> {
            return arrayOfNulls(size)
        }

    }
}
