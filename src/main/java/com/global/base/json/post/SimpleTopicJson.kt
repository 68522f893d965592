/*
 * Holds a topic: id, texts, image, member avatars, counters, an activity flag and a mood. As a
 * Parcelable it writes the nine fields in declaration order, and the Parcel constructor reads them
 * in the same order.
 */
package com.global.base.json.post

import android.os.Parcel
import android.os.Parcelable
import com.global.base.json.account.MoodDataJson
import com.global.base.json.img.URLStruct

data class SimpleTopicJson(
    var id: Long = 0,
    var name: String? = null,
    var desc: String? = null,
    var img: URLStruct? = null,
    var avatar_list: List<URLStruct>? = null,
    var view_cnt: Long? = null,
    var send_cnt: Long? = null,
    var activity: Boolean? = null,
    var feeling: MoodDataJson? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readLong(),
        name = parcel.readString(),
        desc = parcel.readString(),
        img = parcel.readParcelable(URLStruct::class.java.classLoader),
        avatar_list = parcel.createTypedArrayList(URLStruct.CREATOR),
        view_cnt = parcel.readValue(Long::class.java.classLoader) as? Long,
        send_cnt = parcel.readValue(Long::class.java.classLoader) as? Long,
        activity = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        feeling = parcel.readParcelable(MoodDataJson::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is a non-null Long with default 0, so it uses the plain writeLong and readLong. The
        // nullable counters use writeValue.
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(desc)
        parcel.writeParcelable(img, flags)
        // avatar_list is rebuilt with URLStruct.CREATOR, and a null list comes back as null.
        parcel.writeTypedList(avatar_list)
        parcel.writeValue(view_cnt)
        parcel.writeValue(send_cnt)
        parcel.writeValue(activity)
        parcel.writeParcelable(feeling, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SimpleTopicJson> {
        override fun createFromParcel(parcel: Parcel): SimpleTopicJson {
            return SimpleTopicJson(parcel)
        }

        override fun newArray(size: Int): Array<SimpleTopicJson?> {
            return arrayOfNulls(size)
        }
    }
}
