package com.global.live.push.data;

import org.json.JSONObject;

/**
 * The room a room-bound chat session (session types 2 and 8) belongs to.
 */
public class ChatRoom {
    public long room_id;
    public String room_name;
    public int room_type;
    public JSONObject room_data;            //服务端下发的xroom原始数据
    public ChatUser room_mask;              //自己在该房间里的身份
}
