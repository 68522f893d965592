package com.global.live.push.data;

import com.global.base.json.live.ChatGroupEnterJson;

/**
 * A chat session: the own side (x_mask), the other side (x_other, id x_sid), its last message and
 * unread count. Group chats (session_type 999) carry chatGroupEnterJson instead.
 */
public class XSession {
    public long session_id;
    public long session_local_id;
    public int session_type;
    public int status;
    public int unread;
    public int weight;
    public long time;                       //秒
    public long x_sid;
    public ChatUser x_mask;
    public ChatUser x_other;
    public XMessage x_msg;
    public long x_last_msg_id;
    public ChatRoom x_room;
    public long x_room_id;
    public String icon_url;
    public boolean isShowMatch;
    public int mission_type;
    public int select_type;
    public ChatGroupEnterJson chatGroupEnterJson;
}
