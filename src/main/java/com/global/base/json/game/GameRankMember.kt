/*
 * Holds one ranked player's id, name, avatar, frame, icon, tier and division, and is Parcelable.
 * writeToParcel writes all seven fields and the Parcel constructor reads them back in one shared
 * order, so nothing is lost in a round trip.
 */
package com.global.base.json.game

import android.os.Parcel
import android.os.Parcelable

data class GameRankMember(
    var id: Long? = null,
    var name: String? = null,
    var avatar: String? = null,
    var avatar_frame: String? = null,
    var icon: String? = null,
    var tier: String? = null,
    var division: Int? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readValue(Long::class.java.classLoader) as? Long,
        name = parcel.readString(),
        avatar = parcel.readString(),
        avatar_frame = parcel.readString(),
        icon = parcel.readString(),
        tier = parcel.readString(),
        division = parcel.readValue(Int::class.java.classLoader) as? Int
    )

    /**
     * id and division go through writeValue so that null stays null, and the five strings use
     * writeString, which also keeps null. Reordering these writes without matching the reads would
     * hand tier's text to icon.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeString(avatar_frame)
        parcel.writeString(icon)
        parcel.writeString(tier)
        parcel.writeValue(division)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameRankMember> {
        override fun createFromParcel(parcel: Parcel): GameRankMember {
            return GameRankMember(parcel)
        }

        override fun newArray(size: Int): Array<GameRankMember?> {
            return arrayOfNulls(size)
        }
    }
}
