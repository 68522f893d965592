/*
 * Describes a chat group with its ids, show id, mid, name, description, cover image, area code,
 * user and manager counts and limits, mute and gmsg_setting values, and ct. Moshi parses it
 * through a generated adapter. Parcelable lets it move between Android components, with
 * writeToParcel and the Parcel constructor walking the same fifteen fields in the same order.
 * RecentlyChatListJson pages and ShareMemberAndGroup rows hold instances of it.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.global.base.json.img.URLStruct
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatGroupJson(
    var group_id: Long? = null,
    var family_id: Long? = null,
    var show_id: String? = null,
    var mid: Long? = null,
    var name: String? = null,
    var desc: String? = null,
    var cover: URLStruct? = null,
    var area_code: Int? = null,
    var max_user_cnt: Int? = null,
    var cur_user_cnt: Int? = null,
    var max_manage_cnt: Int? = null,
    var cur_manage_cnt: Int? = null,
    var mute: Int? = null,
    var gmsg_setting: Int? = null,
    var ct: Long? = null
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        group_id = parcel.readValue(Long::class.java.classLoader) as? Long,
        family_id = parcel.readValue(Long::class.java.classLoader) as? Long,
        show_id = parcel.readString(),
        mid = parcel.readValue(Long::class.java.classLoader) as? Long,
        name = parcel.readString(),
        desc = parcel.readString(),
        cover = parcel.readParcelable(URLStruct::class.java.classLoader),
        area_code = parcel.readValue(Int::class.java.classLoader) as? Int,
        max_user_cnt = parcel.readValue(Int::class.java.classLoader) as? Int,
        cur_user_cnt = parcel.readValue(Int::class.java.classLoader) as? Int,
        max_manage_cnt = parcel.readValue(Int::class.java.classLoader) as? Int,
        cur_manage_cnt = parcel.readValue(Int::class.java.classLoader) as? Int,
        mute = parcel.readValue(Int::class.java.classLoader) as? Int,
        gmsg_setting = parcel.readValue(Int::class.java.classLoader) as? Int,
        ct = parcel.readValue(Long::class.java.classLoader) as? Long
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable Longs and Ints go through writeValue, which writes a type tag before the value.
        // readValue then returns null for a null field rather than 0, and the as? cast keeps it
        // null.
        parcel.writeValue(group_id)
        parcel.writeValue(family_id)
        // writeString carries null by itself, so string fields need no tag.
        parcel.writeString(show_id)
        parcel.writeValue(mid)
        parcel.writeString(name)
        parcel.writeString(desc)
        // This call compiles only because URLStruct is Parcelable. The reader passes URLStruct's
        // class loader so the written class name can be resolved, and gets null back when cover
        // was null.
        parcel.writeParcelable(cover, flags)
        parcel.writeValue(area_code)
        parcel.writeValue(max_user_cnt)
        parcel.writeValue(cur_user_cnt)
        parcel.writeValue(max_manage_cnt)
        parcel.writeValue(cur_manage_cnt)
        parcel.writeValue(mute)
        parcel.writeValue(gmsg_setting)
        // Last value written. Any new field added after it must also be read last in the
        // constructor, or every later read shifts.
        parcel.writeValue(ct)
    }

    /**
     * Returns 0, which declares no file descriptors in the parcelled contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR compiles to the static CREATOR field that Android reads to rebuild
     * a ChatGroupJson from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ChatGroupJson> {
        override fun createFromParcel(parcel: Parcel): ChatGroupJson {
            return ChatGroupJson(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for Parcel's typed array
         * reads.
         */
        override fun newArray(size: Int): Array<ChatGroupJson?> {
            return arrayOfNulls(size)
        }
    }
}
