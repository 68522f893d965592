/*
 * Holds a family's level, experience, rank and assorted background and icon strings, and is
 * Parcelable so FamilyBaseInfoJson can nest it. writeToParcel writes all fourteen fields and the
 * Parcel constructor reads them back in one shared order. A round trip therefore keeps every
 * value, including nulls, and the rebuilt object equals the original.
 */
package com.global.base.json.family

import android.os.Parcel
import android.os.Parcelable

data class FamilyLevelInfo(
    var level: Int? = null,
    var icon: String? = null,
    var exp: Long? = null,
    var next_exp_gap: Long? = null,
    var next_level: Int? = null,
    var next_level_name: String? = null,
    var level_name: String? = null,
    var rank: Int? = null,
    var reward_cnt: Int? = null,
    var bg: String? = null,
    var live_card_bg: List<String>? = null,
    var detail_level_bg: String? = null,
    var detail_level_totail: String? = null,
    var detail_level_current: String? = null
) : Parcelable {

    /**
     * Renamed on the JVM to iconOf because the icon property's getter already compiles to
     * getIcon(). Kotlin callers still write getIcon().
     */
    @JvmName("iconOf")
    fun getIcon(): String? = icon

    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        level = parcel.readValue(Int::class.java.classLoader) as? Int,
        icon = parcel.readString(),
        exp = parcel.readValue(Long::class.java.classLoader) as? Long,
        next_exp_gap = parcel.readValue(Long::class.java.classLoader) as? Long,
        next_level = parcel.readValue(Int::class.java.classLoader) as? Int,
        next_level_name = parcel.readString(),
        level_name = parcel.readString(),
        rank = parcel.readValue(Int::class.java.classLoader) as? Int,
        reward_cnt = parcel.readValue(Int::class.java.classLoader) as? Int,
        bg = parcel.readString(),
        live_card_bg = parcel.createStringArrayList(),
        detail_level_bg = parcel.readString(),
        detail_level_totail = parcel.readString(),
        detail_level_current = parcel.readString()
    )

    /**
     * Int and Long fields go through writeValue so that null survives. For example, a level of 3
     * with a null exp reads back as 3 and null, never as 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(level)
        parcel.writeString(icon)
        parcel.writeValue(exp)
        parcel.writeValue(next_exp_gap)
        parcel.writeValue(next_level)
        parcel.writeString(next_level_name)
        parcel.writeString(level_name)
        parcel.writeValue(rank)
        parcel.writeValue(reward_cnt)
        parcel.writeString(bg)
        // live_card_bg pairs with createStringArrayList in the constructor, and a null list is
        // preserved as null rather than turned into an empty list.
        parcel.writeStringList(live_card_bg)
        parcel.writeString(detail_level_bg)
        parcel.writeString(detail_level_totail)
        parcel.writeString(detail_level_current)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FamilyLevelInfo> {
        override fun createFromParcel(parcel: Parcel): FamilyLevelInfo {
            return FamilyLevelInfo(parcel)
        }

        override fun newArray(size: Int): Array<FamilyLevelInfo?> {
            return arrayOfNulls(size)
        }
    }
}
