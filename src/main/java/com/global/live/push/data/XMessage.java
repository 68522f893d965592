/*
 * Parcelable snapshot of a session's last message. update copies it from a Chat, and the parcel
 * constructor reads the six fields in the order writeToParcel writes them.
 */
package com.global.live.push.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.global.base.json.chat.Chat;

/**
 * The last message of a session, as shown in the session list.
 */
public class XMessage implements Parcelable {
    public long msg_id;
    public long msg_uid;
    public int msg_type;
    public String content;
    public long time;
    public String unsup;

    public XMessage() {
    }

    protected XMessage(Parcel in) {
        msg_id = in.readLong();
        msg_uid = in.readLong();
        msg_type = in.readInt();
        // readString returns the null that writeString was given, so a null content or unsup
        // survives.
        content = in.readString();
        time = in.readLong();
        unsup = in.readString();
    }

    /**
     * Takes over the message fields of chat.
     */
    public void update(Chat chat) {
        // The copy is field by field, with msg_uid taking the sender, so later reassignments of
        // chat's fields do not reach this object.
        msg_id = chat.id;
        msg_uid = chat.from;
        msg_type = chat.type;
        content = chat.content;
        time = chat.time;
        // Chat fields not copied here, such as to, status and layoutType, are not kept.
        unsup = chat.unsup;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msg_id);
        dest.writeLong(msg_uid);
        dest.writeInt(msg_type);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeString(unsup);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XMessage> CREATOR = new Creator<XMessage>() {
        @Override
        public XMessage createFromParcel(Parcel in) {
            return new XMessage(in);
        }

        @Override
        public XMessage[] newArray(int size) {
            return new XMessage[size];
        }
    };
}
