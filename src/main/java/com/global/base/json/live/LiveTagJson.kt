/*
 * Holds one live room tag that Moshi can read and that can travel as a Parcelable. Equality and
 * hashing use only id. select is kept out of the constructor and the parcel, so it resets to false
 * when a tag is rebuilt.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * 直播间标签信息
 */
@JsonClass(generateAdapter = true)
data class LiveTagJson(
    //标签ID
    var id: Int = 0,
    //标签名称
    var name: String?,
    //标签背景色
    var color: String?,
    //标签字体颜色
    var txt_color: String?,
    //标签图标
    var icon: String?) : Parcelable {
    //是否选中
    var select: Boolean = false

    /**
     * Reads fields in the same order writeToParcel writes them, and changing one order alone
     * shifts every value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Tags with the same id are equal even when their other fields differ, and this also affects
     * set and map lookups.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is LiveTagJson) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        return id
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeString(txt_color)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveTagJson> {
        override fun createFromParcel(parcel: Parcel): LiveTagJson {
            return LiveTagJson(parcel)
        }

        override fun newArray(size: Int): Array<LiveTagJson?> {
            return arrayOfNulls(size)
        }
    }
}
