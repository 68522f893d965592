/*
 * Describes a family. It can be decoded by a Moshi adapter generated at compile time and also
 * passed as a Parcelable. writeToParcel writes nineteen of the fields, and the Parcel constructor
 * reads them back in the same order. frame and group_enter_info are never written, so they come
 * back null. The nested parcelables (cover, level_info and owner_member) write and read themselves
 * inside this parcel, so their own layouts must stay in step as well.
 */
package com.global.base.json.family

import android.os.Parcel
import android.os.Parcelable
import com.global.base.json.account.MemberJson
import com.global.base.json.img.URLStruct
import com.global.base.json.live.ChatGroupEnterJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FamilyBaseInfoJson(
    var family_id: Long? = null,
    var show_id: String? = null,
    var name: String? = null,
    var cur_cnt: Long? = null,
    var max_cnt: Long? = null,
    var cover: URLStruct? = null,
    var cover_id: Long? = null,
    var desc: String? = null,
    var type: Int? = null,
    var show_kind: Int? = null,
    var show_content: String? = null,
    var show_avatars: List<URLStruct>? = null,
    var join_status: Int? = null,
    var role: Int? = null,
    var apply_count: Int? = null,
    var level_info: FamilyLevelInfo? = null,
    var frame: FamilyFrameInfo? = null,
    var tags: List<String>? = null,
    var recommend_msg: String? = null,
    var owner_member: MemberJson? = null,
    var group_enter_info: ChatGroupEnterJson? = null
) : Parcelable {

    @JvmName("levelInfoOf")
    fun getLevel_info(): FamilyLevelInfo? = level_info

    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        family_id = parcel.readValue(Long::class.java.classLoader) as? Long,
        show_id = parcel.readString(),
        name = parcel.readString(),
        cur_cnt = parcel.readValue(Long::class.java.classLoader) as? Long,
        max_cnt = parcel.readValue(Long::class.java.classLoader) as? Long,
        cover = parcel.readParcelable(URLStruct::class.java.classLoader),
        cover_id = parcel.readValue(Long::class.java.classLoader) as? Long,
        desc = parcel.readString(),
        type = parcel.readValue(Int::class.java.classLoader) as? Int,
        show_kind = parcel.readValue(Int::class.java.classLoader) as? Int,
        show_content = parcel.readString(),
        show_avatars = parcel.createTypedArrayList(URLStruct.CREATOR),
        join_status = parcel.readValue(Int::class.java.classLoader) as? Int,
        role = parcel.readValue(Int::class.java.classLoader) as? Int,
        apply_count = parcel.readValue(Int::class.java.classLoader) as? Int,
        level_info = parcel.readParcelable(FamilyLevelInfo::class.java.classLoader),
        tags = parcel.createStringArrayList(),
        recommend_msg = parcel.readString(),
        owner_member = parcel.readParcelable(MemberJson::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(family_id)
        parcel.writeString(show_id)
        parcel.writeString(name)
        parcel.writeValue(cur_cnt)
        parcel.writeValue(max_cnt)
        parcel.writeParcelable(cover, flags)
        parcel.writeValue(cover_id)
        parcel.writeString(desc)
        parcel.writeValue(type)
        parcel.writeValue(show_kind)
        parcel.writeString(show_content)
        // writeTypedList writes the size and then each URLStruct without class names, so the
        // constructor must read with createTypedArrayList(URLStruct.CREATOR). A null list is
        // written as size -1 and comes back null, while an empty list comes back empty.
        parcel.writeTypedList(show_avatars)
        parcel.writeValue(join_status)
        parcel.writeValue(role)
        parcel.writeValue(apply_count)
        parcel.writeParcelable(level_info, flags)
        // writeStringList pairs with createStringArrayList. A null tags list returns as null, and
        // a list of "a" and "b" returns as an ArrayList of the same two strings.
        parcel.writeStringList(tags)
        parcel.writeString(recommend_msg)
        // owner_member is parcelled through MemberJson's own writeToParcel, which leaves out its
        // family field, so nesting a member here never writes this family again.
        parcel.writeParcelable(owner_member, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion named CREATOR becomes the static field Android uses when level-up or member
     * parcels read a nested FamilyBaseInfoJson.
     */
    companion object CREATOR : Parcelable.Creator<FamilyBaseInfoJson> {
        override fun createFromParcel(parcel: Parcel): FamilyBaseInfoJson {
            return FamilyBaseInfoJson(parcel)
        }

        override fun newArray(size: Int): Array<FamilyBaseInfoJson?> {
            return arrayOfNulls(size)
        }
    }
}
