/*
 * Holds a profile's rate, message, gift list, guide ids, topic and display flags, and moves them
 * through an Android Parcel. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. The CREATOR companion rebuilds instances through
 * that constructor. The nullable Booleans use writeValue and readValue so that null stays distinct
 * from false.
 */
package com.global.base.json.account

import android.os.Parcel
import android.os.Parcelable

import com.global.base.json.post.SimpleTopicJson

 data class ProfileJson(var cur_rate: Int = 0,
                             var des_mes: String?,
                             var reward_list: ArrayList<ProfileGiftJson>?,
                             var guide_list: ArrayList<Int>?,
                             var topic: SimpleTopicJson?,
                             var show_reward: Boolean = false,
                             var gif_avatar: Boolean? = null,
                             var show_gender_update: Boolean? = null) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly, because moving one read shifts every later
     * value. guide_list is rebuilt from an int array, and a null array stays a null list.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.createTypedArrayList(ProfileGiftJson.CREATOR),
        parcel.createIntArray()?.toCollection(ArrayList<Int>()),
        parcel.readParcelable(SimpleTopicJson::class.java.classLoader),
        parcel.readBoolean(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cur_rate)
        parcel.writeString(des_mes)
        parcel.writeTypedList(reward_list)
        parcel.writeIntArray(guide_list?.toIntArray())
        parcel.writeParcelable(topic, flags)
        parcel.writeBoolean(show_reward)
        // writeValue records null separately, so readValue returns null and the safe cast keeps it
        // null rather than false.
        parcel.writeValue(gif_avatar)
        parcel.writeValue(show_gender_update)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileJson> {
        override fun createFromParcel(parcel: Parcel): ProfileJson {
            return ProfileJson(parcel)
        }

        override fun newArray(size: Int): Array<ProfileJson?> {
            return arrayOfNulls(size)
        }
    }

}
