/*
 * Holds one feed entry around a PostJson, with a layout type and flags. As a Parcelable it writes
 * post, layoutType, isFirstRefresh and type, and the Parcel constructor reads them in that order.
 * ext is not parcelled, so it comes back as null after a round trip. postOf is the Java getter for
 * post.
 */
package com.global.base.json.post

import android.os.Parcel
import android.os.Parcelable

data class FeedJson(
    var post: PostJson? = null,
    var ext: Any? = null,
    var layoutType: Int = 0,
    var isFirstRefresh: Boolean? = null,
    var type: Int? = null
) : Parcelable {

    @JvmName("postOf")
    fun getPost(): PostJson? = post

    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        post = parcel.readParcelable(PostJson::class.java.classLoader),
        layoutType = parcel.readInt(),
        isFirstRefresh = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        type = parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The writes must keep the order the Parcel constructor reads in. Swapping two writes
        // would shift every later read.
        parcel.writeParcelable(post, flags)
        parcel.writeInt(layoutType)
        // Nullable boxed values go through writeValue so that null survives. layoutType is
        // non-null and uses the plain writeInt.
        parcel.writeValue(isFirstRefresh)
        parcel.writeValue(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedJson> {
        override fun createFromParcel(parcel: Parcel): FeedJson {
            return FeedJson(parcel)
        }

        override fun newArray(size: Int): Array<FeedJson?> {
            return arrayOfNulls(size)
        }
    }
}
