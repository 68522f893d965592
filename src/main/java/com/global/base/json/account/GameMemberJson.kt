/*
 * Carries a member's id, name, avatar, gender and balance, which a generated Moshi adapter fills
 * from JSON, and passes them between Android components as a Parcelable. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them. Equality and hashing use id
 * alone.
 */
package com.global.base.json.account

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameMemberJson(var id: Long = 0,
                          var name: String?,
                          var avatar: String?,
                          var gender: Int?,
                          var balance: Long?) : Parcelable {

    /**
     * Nullable gender and balance come back through readValue, so a written null is restored as
     * null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Long::class.java.classLoader) as? Long) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeValue(gender)
        parcel.writeValue(balance)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two members with the same id but different names compare equal, and hashCode follows the
     * same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is GameMemberJson) {
            if (id == other.id)
                return true
        }

        return false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object CREATOR : Parcelable.Creator<GameMemberJson> {
        override fun createFromParcel(parcel: Parcel): GameMemberJson {
            return GameMemberJson(parcel)
        }

        override fun newArray(size: Int): Array<GameMemberJson?> {
            return arrayOfNulls(size)
        }
    }
}
