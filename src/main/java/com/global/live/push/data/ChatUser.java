package com.global.live.push.data;

import com.global.base.json.img.URLStruct;

/**
 * One side of a private chat session: the own account (x_mask) or the other user (x_other).
 */
public class ChatUser {
    public long id;
    public String name;
    public String remark_name;
    public String avatar;
    public URLStruct avatar_urls;
    public int gender;                      //性别(1:男,0:女)
    public Integer official;
}
