/*
 * Carries a game tag with its image, title, URLs and two optional flags, and can be passed as an
 * Android Parcelable. The secondary constructor reads the fields in exactly the order
 * writeToParcel writes them, so both must change together.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameTagJson(
    var game_tag: String?,
    var img: String?,
    var title:String?,
    var show_url:String?,
    var dynamic_url:String?,
    var create_rec: Boolean?,
    var room_red_dot:Boolean?,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(game_tag)
        parcel.writeString(img)
        parcel.writeString(title)
        parcel.writeString(show_url)
        parcel.writeString(dynamic_url)
        parcel.writeValue(create_rec)
        parcel.writeValue(room_red_dot)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameTagJson> {
        override fun createFromParcel(parcel: Parcel): GameTagJson {
            return GameTagJson(parcel)
        }

        override fun newArray(size: Int): Array<GameTagJson?> {
            return arrayOfNulls(size)
        }

    }
}
