/*
 * Holds a post's extra state: room link, online and like flags, counters, gift totals and the
 * users who sent gifts. As a Parcelable it writes the thirteen fields in declaration order, and
 * the Parcel constructor reads them in the same order. gift_user_list uses the typed-list calls
 * with FeedMemberJson.CREATOR, so its items must be FeedMemberJson.
 */
package com.global.base.json.post

import android.os.Parcel
import android.os.Parcelable

data class PostExtJson(
    var accost: Boolean? = null,
    var room_id: Long? = null,
    var room_type: Int? = null,
    var game_tag: String? = null,
    var online: Boolean? = null,
    var liked: Boolean? = null,
    var like_cnt: Long? = null,
    var comment_cnt: Long? = null,
    var share_cnt: Long? = null,
    var free_gift_id: Long? = null,
    var gift_cost: Long? = null,
    var gift_user_cnt: Long? = null,
    var gift_user_list: List<FeedMemberJson>? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        accost = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        room_id = parcel.readValue(Long::class.java.classLoader) as? Long,
        room_type = parcel.readValue(Int::class.java.classLoader) as? Int,
        game_tag = parcel.readString(),
        online = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        liked = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        like_cnt = parcel.readValue(Long::class.java.classLoader) as? Long,
        comment_cnt = parcel.readValue(Long::class.java.classLoader) as? Long,
        share_cnt = parcel.readValue(Long::class.java.classLoader) as? Long,
        free_gift_id = parcel.readValue(Long::class.java.classLoader) as? Long,
        gift_cost = parcel.readValue(Long::class.java.classLoader) as? Long,
        gift_user_cnt = parcel.readValue(Long::class.java.classLoader) as? Long,
        gift_user_list = parcel.createTypedArrayList(FeedMemberJson.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable Booleans and Longs use writeValue so that null stays null. Adding a field means
        // adding its write and its read at the same position in both lists.
        parcel.writeValue(accost)
        parcel.writeValue(room_id)
        parcel.writeValue(room_type)
        parcel.writeString(game_tag)
        parcel.writeValue(online)
        parcel.writeValue(liked)
        parcel.writeValue(like_cnt)
        parcel.writeValue(comment_cnt)
        parcel.writeValue(share_cnt)
        parcel.writeValue(free_gift_id)
        parcel.writeValue(gift_cost)
        parcel.writeValue(gift_user_cnt)
        // writeTypedList records a null list apart from an empty one, and createTypedArrayList
        // gives back null for it.
        parcel.writeTypedList(gift_user_list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PostExtJson> {
        override fun createFromParcel(parcel: Parcel): PostExtJson {
            return PostExtJson(parcel)
        }

        override fun newArray(size: Int): Array<PostExtJson?> {
            return arrayOfNulls(size)
        }
    }
}
