// Stand-in for the unpublished com.example.matisse media picker: an already-selected entry handed
// back to the picker (made from a LocalMedia by MatisseHelper.convertToItem).
package com.example.matisse.matisse.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Item implements Parcelable {
    public final String path;
    public final String mimeType;

    public Item(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    protected Item(Parcel in) {
        path = in.readString();
        mimeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
