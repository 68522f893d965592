package com.global.live.push.data;

import com.global.base.json.chat.Chat;

/**
 * The last message of a session, as shown in the session list.
 */
public class XMessage {
    public long msg_id;
    public long msg_uid;                    //发送者id
    public int msg_type;
    public String content;
    public long time;                       //秒
    public String unsup;

    /**
     * Takes over the message fields of chat.
     */
    public void update(Chat chat) {
        msg_id = chat.id;
        msg_uid = chat.from;
        msg_type = chat.type;
        content = chat.content;
        time = chat.time;
        unsup = chat.unsup;
    }
}
