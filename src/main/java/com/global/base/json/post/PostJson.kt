/*
 * Holds one post: text, author, images, topics, flags, jump link, mood, mentions, extras and
 * creation time. As a Parcelable it writes all fourteen fields in declaration order, and the
 * Parcel constructor reads them back in that order. Nested PostJson fields use readParcelable or
 * createTypedArrayList with each type's CREATOR. The @JvmName getters expose member, text,
 * image_urls and jump_desc to Java under the names memberOf, textOf, imageUrlsOf and jumpDescOf.
 */
package com.global.base.json.post

import android.os.Parcel
import android.os.Parcelable
import com.global.base.json.account.MoodDataJson
import com.global.base.json.img.URLStruct

data class PostJson(
    var fid: Long? = null,
    var text: String? = null,
    var member: FeedMemberJson? = null,
    var image_urls: List<URLStruct>? = null,
    var topic_list: List<SimpleTopicJson>? = null,
    var status: Int? = null,
    var is_del: Boolean? = null,
    var sayhi: Boolean? = null,
    var jump_url: String? = null,
    var jump_desc: String? = null,
    var feeling: MoodDataJson? = null,
    var at_users: List<AtUserSt>? = null,
    var post_ext: PostExtJson? = null,
    var ct: Long? = null
) : Parcelable {

    @JvmName("memberOf")
    fun getMember(): FeedMemberJson? = member

    @JvmName("textOf")
    fun getText(): String? = text

    @JvmName("imageUrlsOf")
    fun getImage_urls(): List<URLStruct>? = image_urls

    @JvmName("jumpDescOf")
    fun getJump_desc(): String? = jump_desc

    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        fid = parcel.readValue(Long::class.java.classLoader) as? Long,
        text = parcel.readString(),
        member = parcel.readParcelable(FeedMemberJson::class.java.classLoader),
        image_urls = parcel.createTypedArrayList(URLStruct.CREATOR),
        topic_list = parcel.createTypedArrayList(SimpleTopicJson.CREATOR),
        status = parcel.readValue(Int::class.java.classLoader) as? Int,
        is_del = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        sayhi = parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        jump_url = parcel.readString(),
        jump_desc = parcel.readString(),
        feeling = parcel.readParcelable(MoodDataJson::class.java.classLoader),
        at_users = parcel.createTypedArrayList(AtUserSt.CREATOR),
        post_ext = parcel.readParcelable(PostExtJson::class.java.classLoader),
        ct = parcel.readValue(Long::class.java.classLoader) as? Long
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the Parcel constructor exactly. For example, putting status
        // before topic_list would make the read side try to read a typed list where an Int was
        // written.
        parcel.writeValue(fid)
        parcel.writeString(text)
        parcel.writeParcelable(member, flags)
        // The lists use writeTypedList, so each item is written through its own writeToParcel.
        // image_urls comes back through URLStruct.CREATOR, and a null list comes back as null.
        parcel.writeTypedList(image_urls)
        parcel.writeTypedList(topic_list)
        parcel.writeValue(status)
        parcel.writeValue(is_del)
        parcel.writeValue(sayhi)
        parcel.writeString(jump_url)
        parcel.writeString(jump_desc)
        // feeling and post_ext are written as nested Parcelables, so MoodDataJson and PostExtJson
        // must each keep their own write and read orders matched.
        parcel.writeParcelable(feeling, flags)
        parcel.writeTypedList(at_users)
        parcel.writeParcelable(post_ext, flags)
        parcel.writeValue(ct)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PostJson> {
        override fun createFromParcel(parcel: Parcel): PostJson {
            return PostJson(parcel)
        }

        override fun newArray(size: Int): Array<PostJson?> {
            return arrayOfNulls(size)
        }
    }
}
