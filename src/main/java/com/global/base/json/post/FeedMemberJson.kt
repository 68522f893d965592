/*
 * Holds a feed author's id, name, avatars, gender, age and flags. As a Parcelable it writes all
 * eight fields in declaration order, and the Parcel constructor reads them in the same order.
 * avatar_urls is written as a nested Parcelable, so URLStruct must stay Parcelable and its own
 * read and write must match.
 */
package com.global.base.json.post

import android.os.Parcel
import android.os.Parcelable
import com.global.base.json.img.URLStruct

data class FeedMemberJson(
    var mid: Long? = null,
    var name: String? = null,
    var avatar_urls: URLStruct? = null,
    var gender: Int? = null,
    var age: Long? = null,
    var gender_fixed: Int? = null,
    var atted: Int? = null,
    var avatar: String? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        mid = parcel.readValue(Long::class.java.classLoader) as? Long,
        name = parcel.readString(),
        avatar_urls = parcel.readParcelable(URLStruct::class.java.classLoader),
        gender = parcel.readValue(Int::class.java.classLoader) as? Int,
        age = parcel.readValue(Long::class.java.classLoader) as? Long,
        gender_fixed = parcel.readValue(Int::class.java.classLoader) as? Int,
        atted = parcel.readValue(Int::class.java.classLoader) as? Int,
        avatar = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable number goes through writeValue, which records a type tag so null comes
        // back as null. The matching read casts with as?, so a value of another type also becomes
        // null.
        parcel.writeValue(mid)
        parcel.writeString(name)
        // A null avatar_urls is written as a null Parcelable, and readParcelable then returns
        // null.
        parcel.writeParcelable(avatar_urls, flags)
        parcel.writeValue(gender)
        parcel.writeValue(age)
        parcel.writeValue(gender_fixed)
        parcel.writeValue(atted)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedMemberJson> {
        override fun createFromParcel(parcel: Parcel): FeedMemberJson {
            return FeedMemberJson(parcel)
        }

        override fun newArray(size: Int): Array<FeedMemberJson?> {
            return arrayOfNulls(size)
        }
    }
}
