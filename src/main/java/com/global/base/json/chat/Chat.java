/*
 * Plain data holder for one chat message, with sender, recipient, content, message kind and
 * display fields. It has no behavior, so every rule about these values lives in the code that
 * fills and reads it.
 */
package com.global.base.json.chat;

import com.global.base.json.account.MemberJson;
import com.global.base.json.img.URLStruct;

import java.util.List;

public class Chat {

	/**
	 * 5*60 evaluates to 300, ten times TIME_OUT_INTERVAL in the same unit.
	 */
	public static final long TIME_LINE_INTERVAL = 5*60;
	public static final long TIME_OUT_INTERVAL = 30;

	public long id;                         //id
	public long group_id;                   //群聊时的群聊id
	public long from;                       //发送者id
	public long to;                         //收件人id,群聊时为0
	public long time;                       //发送消息的服务端时间,为0表示发送中或发送失败,客户端用time唯一标志一个消息
	public String content;                  //内容
	public long new_ct;                     //自定义追加内容，目前用于从广场进入私聊时的id
	public int type;                        //类型大类型，消息、通知、命令、微信
	public int mtype2;                      //0:文本, 1:图像, 2:超级链接, 3:动态表情（Gif）, 4:不带文字图像, 5:语音
	public int status;                      //0:表示成功,1:表示全员禁言,2:失败.3,禁止撤回 4,撤回
	public String avatar;                   //头像host
	public String name;                     //名字
	public int gender;                      //性别(1:男,0:女)
	public boolean system;                  //是否是系统消息
	public boolean is_all;                  //是否是群聊全员禁言
	public int layoutType;                  //布局类型
	public List<MemberJson> at_members;
	/**
	 * Explicitly false. The other fields take Java defaults: 0, false or null.
	 */
	public boolean isPlayTouzi = false;
	public boolean no_inner_push;     // 是否不推送邀请3方
	public String icon_url;
	public String unsup;
	public MemberJson fromMember;
	public URLStruct avatar_urls;
}
