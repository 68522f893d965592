/*
 * Holds a page of MemberJson entries with paging fields and makes it Parcelable. The Parcel
 * constructor must read fields in the order writeToParcel writes them: more, list, offset,
 * isRefresh, nextcb. new_friend_cnt and total are not written, so after a round trip they come
 * back as null.
 */
package com.global.base.json

import android.os.Parcel
import android.os.Parcelable
import com.global.base.json.account.MemberJson

data class UserMemberDataJson(
    var more: Boolean?,
    var list: List<MemberJson>?,
    var offset: Int?,
    var isRefresh: Boolean?,
    var nextcb: String?,
    var new_friend_cnt: Int? = null, //赠送会员新增好友数
    var total: Int? = null //总共好友数量
) : Parcelable {
    /**
     * Boxed fields are read with readValue and cast with as?, so a null written by writeValue
     * comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.createTypedArrayList(MemberJson) as List<MemberJson>?,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(more)
        // A null list is written as a marker that createTypedArrayList reads back as null.
        parcel.writeTypedList(list)
        parcel.writeValue(offset)
        parcel.writeValue(isRefresh)
        parcel.writeString(nextcb)
    }

    override fun describeContents(): Int {
        // Returns 0 because no special contents such as file descriptors are flagged.
        return 0
    }

    /**
     * Android looks up the companion named CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<UserMemberDataJson> {
        override fun createFromParcel(parcel: Parcel): UserMemberDataJson {
            return UserMemberDataJson(parcel)
        }

        override fun newArray(size: Int): Array<UserMemberDataJson?> {
            return arrayOfNulls(size)
        }
    }

}
