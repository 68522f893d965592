/*
 * Carries an optional member and an optional total gift cost, read from JSON by Moshi and passed
 * between Android components as a Parcelable. The Parcel constructor reads fields in the same
 * order that writeToParcel writes them, member first and then the cost, so both must change
 * together. CREATOR rebuilds instances through that constructor.
 */
package com.global.base.json.account

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendGiftUserInfoJson(
    var member: MemberJson? = null,
    var gift_sum_cost: Long? = null,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(MemberJson::class.java.classLoader),
        parcel.readValue(Long::class.java.classLoader) as? Long,
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(member, flags)
        // writeValue records a null marker for a missing cost, so the readValue cast in the
        // constructor gives back null rather than zero.
        parcel.writeValue(gift_sum_cost)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SendGiftUserInfoJson> {
        override fun createFromParcel(parcel: Parcel): SendGiftUserInfoJson {
            return SendGiftUserInfoJson(parcel)
        }

        override fun newArray(size: Int): Array<SendGiftUserInfoJson?> {
            return arrayOfNulls(size)
        }
    }

}
