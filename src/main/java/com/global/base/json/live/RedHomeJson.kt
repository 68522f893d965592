/*
 * Holds an optional coins value plus non-null default, minimum and maximum coin and quantity
 * numbers, with a separate world set of limits. It implements Parcelable by hand: writeToParcel
 * and the Parcel constructor carry the twelve values in one fixed order, and CREATOR rebuilds
 * instances.
 */
package com.global.base.json.live

import android.os.Parcel
import android.os.Parcelable

data class RedHomeJson(
    var coins: Int? = null,
    var default_type: Int = 0,
    var default_coins: Int = 0,
    var default_quantity: Int = 0,
    var min_coins: Int = 0,
    var max_coins: Int = 0,
    var min_quantity: Int = 0,
    var max_quantity: Int = 0,
    var world_min_coins: Int = 0,
    var world_max_coins: Int = 0,
    var world_min_quantity: Int = 0,
    var world_max_quantity: Int = 0
) : Parcelable {
    /**
     * Reads the values writeToParcel writes, in the same order. Fields that are not parcelled keep
     * their defaults.
     */
    constructor(parcel: Parcel) : this(
        coins = parcel.readValue(Int::class.java.classLoader) as? Int,
        default_type = parcel.readInt(),
        default_coins = parcel.readInt(),
        default_quantity = parcel.readInt(),
        min_coins = parcel.readInt(),
        max_coins = parcel.readInt(),
        min_quantity = parcel.readInt(),
        max_quantity = parcel.readInt(),
        world_min_coins = parcel.readInt(),
        world_max_coins = parcel.readInt(),
        world_min_quantity = parcel.readInt(),
        world_max_quantity = parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // coins is nullable, so it uses writeValue, which records a type tag and allows null; the
        // eleven non-null fields use writeInt.
        parcel.writeValue(coins)
        parcel.writeInt(default_type)
        parcel.writeInt(default_coins)
        parcel.writeInt(default_quantity)
        // writeInt stores bare values with no names, so order is the only link to the reader;
        // swapping min_coins and max_coins here alone would make a 10 to 500 range read back as
        // 500 to 10.
        parcel.writeInt(min_coins)
        parcel.writeInt(max_coins)
        parcel.writeInt(min_quantity)
        parcel.writeInt(max_quantity)
        parcel.writeInt(world_min_coins)
        parcel.writeInt(world_max_coins)
        parcel.writeInt(world_min_quantity)
        parcel.writeInt(world_max_quantity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RedHomeJson> {
        override fun createFromParcel(parcel: Parcel): RedHomeJson {
            return RedHomeJson(parcel)
        }

        override fun newArray(size: Int): Array<RedHomeJson?> {
            return arrayOfNulls(size)
        }
    }
}
