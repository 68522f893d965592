/*
 * Parcelable room record whose fields are written and read in the same fixed order. room_data
 * travels as its JSON text and room_mask as a nested ChatUser parcelable.
 */
package com.global.live.push.data;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The room a room-bound chat session (session types 2 and 8) belongs to; room_data is the raw
 * xroom JSON from the server and room_mask the own identity in that room.
 */
public class ChatRoom implements Parcelable {
    public long room_id;
    public String room_name;
    public int room_type;
    public JSONObject room_data;
    public ChatUser room_mask;

    public ChatRoom() {
    }

    protected ChatRoom(Parcel in) {
        room_id = in.readLong();
        room_name = in.readString();
        room_type = in.readInt();
        // A null or unparseable string comes back as null instead of throwing, so a bad payload
        // loses only room_data.
        room_data = readJson(in.readString());
        room_mask = in.readParcelable(ChatUser.class.getClassLoader());
    }

    private static JSONObject readJson(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor; a new field goes at the same position in
        // both.
        dest.writeLong(room_id);
        dest.writeString(room_name);
        dest.writeInt(room_type);
        // A null object is written as a null string, so readJson returns null on the other side.
        dest.writeString(room_data == null ? null : room_data.toString());
        dest.writeParcelable(room_mask, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatRoom> CREATOR = new Creator<ChatRoom>() {
        @Override
        public ChatRoom createFromParcel(Parcel in) {
            return new ChatRoom(in);
        }

        @Override
        public ChatRoom[] newArray(int size) {
            return new ChatRoom[size];
        }
    };
}
