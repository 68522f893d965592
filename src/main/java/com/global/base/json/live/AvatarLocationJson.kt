/*
 * Describes an avatar's size, position and timing as nine Floats: width, height, top, left,
 * proportion, and appear and dismiss values each with a duration. Each is 0 when not given. Moshi
 * builds it through a generated adapter, and Parcelable lets GiftJson's parcel nest it.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AvatarLocationJson(
    var width: Float = 0f,
    var height: Float = 0f,
    var top: Float = 0f,
    var left: Float = 0f,
    var proportion: Float = 0f,
    var appear: Float = 0f,
    var appear_duration: Float = 0f,
    var dismiss: Float = 0f,
    var dismiss_duration: Float = 0f
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        width = parcel.readFloat(),
        height = parcel.readFloat(),
        top = parcel.readFloat(),
        left = parcel.readFloat(),
        proportion = parcel.readFloat(),
        appear = parcel.readFloat(),
        appear_duration = parcel.readFloat(),
        dismiss = parcel.readFloat(),
        dismiss_duration = parcel.readFloat()
    )

    /**
     * Every float is written raw, with no null marker, since none is nullable. The Parcel
     * constructor must read them in exactly this order; swapping top and left, for example, would
     * silently exchange the values rather than fail.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(width)
        parcel.writeFloat(height)
        parcel.writeFloat(top)
        parcel.writeFloat(left)
        parcel.writeFloat(proportion)
        parcel.writeFloat(appear)
        parcel.writeFloat(appear_duration)
        parcel.writeFloat(dismiss)
        parcel.writeFloat(dismiss_duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Kotlin turns a companion named CREATOR into the static field Android looks up to rebuild the
     * object.
     */
    companion object CREATOR : Parcelable.Creator<AvatarLocationJson> {
        override fun createFromParcel(parcel: Parcel): AvatarLocationJson {
            return AvatarLocationJson(parcel)
        }

        override fun newArray(size: Int): Array<AvatarLocationJson?> {
            return arrayOfNulls(size)
        }
    }
}
