package com.global.base.json.account

import android.os.Parcel
import android.os.Parcelable

/**
 * The third-party binding handed from one login screen to the next. It carries no fields of its
 * own.
 */
class LoginBindJson() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginBindJson> {
        override fun createFromParcel(parcel: Parcel): LoginBindJson {
            return LoginBindJson(parcel)
        }

        override fun newArray(size: Int): Array<LoginBindJson?> {
            return arrayOfNulls(size)
        }
    }
}
