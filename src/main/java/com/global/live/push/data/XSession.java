/*
 * Parcelable chat session that nests ChatUser, XMessage and ChatRoom parcelables for its two
 * sides, last message and room. The constructor reads exactly what writeToParcel writes, in the
 * same order. chatGroupEnterJson takes no part, so it comes back null after unparcelling.
 */
package com.global.live.push.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.global.base.json.live.ChatGroupEnterJson;

/**
 * A chat session: the own side (x_mask), the other side (x_other, id x_sid), its last message and
 * unread count. Group chats (session_type 999) carry chatGroupEnterJson instead, which is not
 * parcelled.
 */
public class XSession implements Parcelable {
    public long session_id;
    public long session_local_id;
    public int session_type;
    public int status;
    /**
     * Summed over a type's sessions, excluding x_sid 0, to give the unread count of that type's
     * summary entry.
     */
    public int unread;
    /**
     * Sort key ahead of time, larger first, in the stored session list.
     */
    public int weight;
    public long time;
    /**
     * Together with session_type it forms the stored key; 0 marks the summary entry of a
     * play-together type.
     */
    public long x_sid;
    public ChatUser x_mask;
    public ChatUser x_other;
    public XMessage x_msg;
    /**
     * The largest of these among synced sessions becomes the cursor of that session sync type.
     */
    public long x_last_msg_id;
    public ChatRoom x_room;
    public long x_room_id;
    public String icon_url;
    public boolean isShowMatch;
    public int mission_type;
    public int select_type;
    public ChatGroupEnterJson chatGroupEnterJson;

    public XSession() {
    }

    protected XSession(Parcel in) {
        // The order here must match writeToParcel exactly; a field out of place shifts every later
        // read.
        session_id = in.readLong();
        session_local_id = in.readLong();
        session_type = in.readInt();
        status = in.readInt();
        unread = in.readInt();
        weight = in.readInt();
        time = in.readLong();
        x_sid = in.readLong();
        x_mask = in.readParcelable(ChatUser.class.getClassLoader());
        x_other = in.readParcelable(ChatUser.class.getClassLoader());
        x_msg = in.readParcelable(XMessage.class.getClassLoader());
        x_last_msg_id = in.readLong();
        x_room = in.readParcelable(ChatRoom.class.getClassLoader());
        x_room_id = in.readLong();
        icon_url = in.readString();
        // The boolean travels as an int: 1 is true, and any other value is false.
        isShowMatch = in.readInt() == 1;
        mission_type = in.readInt();
        select_type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(session_id);
        dest.writeLong(session_local_id);
        dest.writeInt(session_type);
        dest.writeInt(status);
        dest.writeInt(unread);
        dest.writeInt(weight);
        dest.writeLong(time);
        dest.writeLong(x_sid);
        dest.writeParcelable(x_mask, flags);
        dest.writeParcelable(x_other, flags);
        dest.writeParcelable(x_msg, flags);
        dest.writeLong(x_last_msg_id);
        dest.writeParcelable(x_room, flags);
        dest.writeLong(x_room_id);
        dest.writeString(icon_url);
        dest.writeInt(isShowMatch ? 1 : 0);
        dest.writeInt(mission_type);
        dest.writeInt(select_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XSession> CREATOR = new Creator<XSession>() {
        @Override
        public XSession createFromParcel(Parcel in) {
            return new XSession(in);
        }

        @Override
        public XSession[] newArray(int size) {
            return new XSession[size];
        }
    };
}
