/*
 * Parcelable user record whose constructor reads the fields in exactly the order writeToParcel
 * writes them; avatar_urls travels as a nested URLStruct parcelable.
 */
package com.global.live.push.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.global.base.json.img.URLStruct;

/**
 * One side of a private chat session: the own account (x_mask) or the other user (x_other).
 */
public class ChatUser implements Parcelable {
    public long id;
    public String name;
    public String remark_name;
    public String avatar;
    public URLStruct avatar_urls;
    public int gender;
    /**
     * Boxed, so an absent value stays null instead of becoming 0.
     */
    public Integer official;

    public ChatUser() {
    }

    protected ChatUser(Parcel in) {
        // A new field must go at the same position here and in writeToParcel, or every later field
        // reads shifted data.
        id = in.readLong();
        name = in.readString();
        remark_name = in.readString();
        avatar = in.readString();
        avatar_urls = in.readParcelable(URLStruct.class.getClassLoader());
        gender = in.readInt();
        // writeValue and readValue carry a type tag, so a null official survives the round trip,
        // which writeInt could not do.
        official = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(remark_name);
        dest.writeString(avatar);
        dest.writeParcelable(avatar_urls, flags);
        dest.writeInt(gender);
        dest.writeValue(official);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatUser> CREATOR = new Creator<ChatUser>() {
        @Override
        public ChatUser createFromParcel(Parcel in) {
            return new ChatUser(in);
        }

        @Override
        public ChatUser[] newArray(int size) {
            return new ChatUser[size];
        }
    };
}
